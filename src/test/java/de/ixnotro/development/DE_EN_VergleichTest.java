package de.ixnotro.development;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ixnotro.testutil.App;
import de.ixnotro.testutil.Dialogs;

/** The tool compares a project folder's German and English questionnaires. */
class DE_EN_VergleichTest {

	private static final String DE = "<qtafi><codebook><Page><id>p1</id><children>"
			+ "<CV><id>q1</id><number>1</number><variable>sex</variable><value>1</value><value>2</value></CV>"
			+ "<ME><id>q2</id><number>2</number><variable>age</variable></ME>"
			+ "<RE><id>r1</id></RE>"
			+ "<CV import=\"other#shared1\"><id>q7</id></CV>"
			+ "</children></Page></codebook></qtafi>";

	/** Writes DE and the English text into the folder, runs the tool on it and gives what it printed. */
	private static String compare(Path dir, String en) throws Exception {
		Files.writeString(dir.resolve(".questionnaire"), DE);
		Files.writeString(dir.resolve(".questionnaire_en"), en);
		Dialogs.reset();
		App.chooseFile(dir.toFile());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream before = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			assertEquals(0, App.exitStatus(() -> DE_EN_Vergleich.main(new String[0])));
		} finally {
			System.setOut(before);
		}
		return out.toString("UTF-8");
	}

	@Test
	void printsWhereTheTwoQuestionnairesDiffer(@TempDir Path dir) throws Exception {
		String report = compare(dir, DE.replace("<number>2</number>", "<number>3</number>")
				.replace(">age<", ">years<").replace("<value>2</value>", "<value>9</value>").replace(">r1<", ">r9<")
				.replace("<id>q7</id>", "<id>q7</id><number>2.5</number>"));
		assertTrue(report.contains("q2\t\t2\t\t3\t\t(!)"), report);
		assertTrue(report.contains("r1\t\tnull\t\t???\t\t(!)"), report);
		assertTrue(report.contains("q7\t\timp\t\t2.5\t\t(!)"), report);
		assertTrue(report.contains("REMAINING ENGLISH ITEMS:\nr9\n"), report);
		assertTrue(report.contains("q2\t\tage\t\tyears\t\t(!)"), report);
		assertTrue(report.contains("q1\t\t1\t\t1\n"), report);
		assertTrue(report.contains("q1\t\t2\t\t9\t\t(!)"), report);
	}

	@Test
	void reportsAnItemOfAnotherTypeInsteadOfStopping(@TempDir Path dir) throws Exception {
		String report = compare(dir, DE.replace(
				"<CV><id>q1</id><number>1</number><variable>sex</variable><value>1</value><value>2</value></CV>",
				"<ME><id>q1</id><number>1</number><variable>sex</variable></ME>"));
		assertTrue(report.contains("OUT OF SYNC Item q1\n"), report);
	}
}
