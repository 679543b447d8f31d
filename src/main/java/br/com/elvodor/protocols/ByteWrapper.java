package br.com.elvodor.protocols;

/** Classe simples para guardar um array de bytes, sem processá-lo.
 * Usada dentro do BinaryVoiceProtocol para armazenar campos texto que contenham
 * dados binários que não devem ser modificados nem manipulados.
 */
public class ByteWrapper
{
   private final byte[] data;
   
   public ByteWrapper( byte[] array )
   {
      // The array is kept as given, so later changes by the caller show through getBytes.
      data = array;
   }
   
   public byte[] getBytes()
   {
      return data;
   }
   
   public String toString()
   {
      // Decodes with the platform default charset.
      return new String( data );
   }
}
