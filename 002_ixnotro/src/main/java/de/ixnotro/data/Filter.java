/*
 * Holds one condition on a named variable (a reference value, a condition type from IS to
 * IS_BETWEEN, and a comparison mode) and tests single data values against it through isFiltered. A
 * value is compared as a number when both sides pass Data.isNumber and the mode is not
 * STRING_COMPARISON. Otherwise it is compared with String.compareTo. FilterDialog edits an
 * instance in place through the setters and stores its combobox index as the type.
 */
package de.ixnotro.data;

public class Filter {

   /**
    * Codes 0 to 4 also serve as indexes into FilterDialog's type combobox, whose entries follow
    * this order, so reordering them changes the meaning of stored types.
    */
   public static final int IS = 0;  
   public static final int IS_NOT = 1;
   public static final int IS_SMALLER = 2;
   public static final int IS_LARGER = 3;
   public static final int IS_ONE_OF = 4;
   public static final int IS_BETWEEN = 5;

    /**
     * Only STRING_COMPARISON changes what isFiltered does; AUTO_COMPARISON and
     * NUMERICAL_COMPARISON both compare numerically when both values are numbers, and as strings
     * otherwise.
     */
    public static final int AUTO_COMPARISON=10;
    public static final int NUMERICAL_COMPARISON=11;
    public static final int STRING_COMPARISON=12;

    private String variable;
    private String value;
    private int type;
    private int comparison;

    public Filter( String variable ){
     this.variable=variable;
     value="";
     type=IS;
     comparison=AUTO_COMPARISON;
    }

    public Filter( String variable, String cond, int conditiontype, int comparisontype ){
     this.variable=variable;
     value=cond;
     type=conditiontype;
     comparison=comparisontype;
    }

    public boolean isFiltered( String valueindata ){
     // IS_ONE_OF holds when one of the values, separated by ';', is the value in data.
     if( type==IS_ONE_OF ){
      for( String v : value.split(";") ){
       // Each part gets its own IS filter with the same comparison mode, so the value "1;2;x"
       // matches data "2" and data "x".
       if( new Filter( variable, v, IS, comparison ).isFiltered( valueindata ) ){
        return true;
       }
      }
      return false;
     }
     // Example: data "10" checked against "9" with IS_LARGER is true here (10 > 9), but false
     // under STRING_COMPARISON, because "10" sorts before "9" character by character.
     if( Data.isNumber(valueindata) && Data.isNumber(value) && comparison!=STRING_COMPARISON ){
      Double valueindataN=Double.parseDouble(valueindata);
      Double valueN=Double.parseDouble(value);  
      switch( type ){
       case IS:
        // Double.compareTo, unlike ==, treats NaN as equal to itself and -0.0 as smaller than 0.0.
        if( valueindataN.compareTo(valueN)==0 ){
         return true;
        }else{
         return false;
        }
       case IS_NOT:
        if( valueindataN.compareTo(valueN)!=0 ){
         return true;
        }else{
         return false;
        }
       case IS_SMALLER:
        if( valueindataN.compareTo(valueN)<0 ){
         return true;
        }else{
         return false;
        }
       case IS_LARGER:
        if( valueindataN.compareTo(valueN)>0 ){
         return true;
        }else{
         return false;
        }
       case IS_BETWEEN:
        return false;
      }
      return false;
     }else{
      switch( type ){
       case IS:
        if( valueindata.compareTo( value )==0 ){
         return true;
        }else{
         return false;
        }
       case IS_NOT:
        if( valueindata.compareTo( value )!=0 ){
         return true;
        }else{
         return false;
        }
       case IS_SMALLER:
        if( valueindata.compareTo( value )<0 ){
         return true;
        }else{
         return false;
        }
       case IS_LARGER:
        if( valueindata.compareTo( value )>0 ){
         return true;
        }else{
         return false;
        }
       case IS_BETWEEN:
        return false;
      }     
      return false; 
     }
    }

    public int getType(){
     return type; 
    }

    public void setType( int type ){
     this.type=type; 
    }

    public int getComparison(){
     return comparison; 
    }

    public void setComparison( int comparison ){
     this.comparison=comparison;
    }

    public String getValue(){
     return value; 
    }

    public void setValue( String value ){
     this.value=value; 
    }

    public String getVariable(){
     return variable;
    }

    public String toString(){
     // Only the four single-value types have a text form; IS_ONE_OF and IS_BETWEEN give an empty
     // string.
     switch( type ){
      case IS:
        return variable+" is "+value;
      case IS_NOT:
        return variable+" is not "+value;
      case IS_SMALLER:         
       return variable+" is smaller "+value;
      case IS_LARGER:
       return variable+" is larger "+value;
      } 
      return "";
     }

}
