package br.com.elvodor.util;

/** Campo de um protocolo: a chave e o valor como foi guardado
 * (Integer, String, ByteWrapper ou um Protocol aninhado).
 */
public class Field
{
   private String key;
   private Object value;
   
   public Field( String key, Object value )
   {
      this.key = key;
      this.value = value;
   }
   
   public String getKey()
   {
      return( key );
   }
   
   public Object getValue()
   {
      return( value );
   }
   
   /**
    * A null value gives "null", which getInt rejects with NumberFormatException like any
    * non-numeric value.
    */
   public String getString()
   {
      return( String.valueOf( value ) );
   }
   
   public int getInt()
   {
      return( Integer.parseInt( getString() ) );
   }
   
   public String toString()
   {
      return( getString() );
   }
}
