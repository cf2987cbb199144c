/*
 * An undo-manager entry whose undo and redo bodies do nothing and which reports that it can be
 * redone but not undone. It refuses to absorb or replace other edits. Because it is not
 * significant, an UndoManager steps over it together with the neighbouring significant edit.
 */
package de.ixnotro.editor.action;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class ItemAdder implements UndoableEdit {

	@Override
	public boolean addEdit(UndoableEdit e) {
		return false;
	}

	@Override
	public boolean canRedo() {
		return true;
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public void die() {
		
	}

	@Override
	public String getPresentationName() {
		return "Item adder";
	}

	@Override
	public String getRedoPresentationName() {
		return "Add item";
	}

	@Override
	public String getUndoPresentationName() {
		return "Remove item";
	}

	@Override
	public boolean isSignificant() {
		return false;
	}

	@Override
	public void redo() throws CannotRedoException {
		
	}

	@Override
	public boolean replaceEdit(UndoableEdit arg0) {
		return false;
	}

	@Override
	public void undo() throws CannotUndoException {
		
	}

}
