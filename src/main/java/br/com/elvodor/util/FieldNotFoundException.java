package br.com.elvodor.util;

/** Campo não encontrado no protocolo.
 */
public class FieldNotFoundException extends RuntimeException
{
   /**
    * Unchecked; the message is the key that was not found.
    */
   public FieldNotFoundException( String key )
   {
      super( key );
   }
}
