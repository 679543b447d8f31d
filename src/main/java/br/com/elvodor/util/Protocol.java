package br.com.elvodor.util;

import java.nio.ByteBuffer;
import java.util.Vector;

/** Pacote de um protocolo: uma lista ordenada de campos (chave, valor).
 * Cada protocolo concreto sabe converter os campos de e para bytes.
 */
public abstract class Protocol
{
   protected Vector fields = new Vector();
   /**
    * Set by subclasses in setBytes; CSTAProtocol stores the declared body length, without its two
    * length bytes.
    */
   protected int consumedLength = 0;
   
   public abstract boolean setBytes( ByteBuffer data );
   
   public abstract ByteBuffer getBytes( boolean header );
   
   public abstract int getLength( boolean header );
   
   /** Retorna o pacote inteiro, com cabeçalho.
    */
   public ByteBuffer getBytes()
   {
      return( getBytes( true ) );
   }
   
   public int getFieldCount()
   {
      return( fields.size() );
   }
   
   public Field get( int index )
   {
      return( (Field) fields.get( index ) );
   }
   
   /** Retorna o primeiro campo com a chave informada.
    */
   public Field get( String key )
   {
      for( int i = 0; i < fields.size(); i++ )
      {
         Field field = (Field) fields.get( i );
         if( field.getKey().equals( key ) )
            return( field );
      }
      
      throw new FieldNotFoundException( key );
   }
   
   public void replace( String key, String value )
   {
      replace( key, (Object) value );
   }
   
   /**
    * Stored as an Integer, so getInt still works through String.valueOf.
    */
   public void replace( String key, int value )
   {
      replace( key, new Integer( value ) );
   }
   
   /** Substitui o primeiro campo com a chave informada, ou o acrescenta no fim.
    */
   private void replace( String key, Object value )
   {
      for( int i = 0; i < fields.size(); i++ )
      {
         if( ((Field) fields.get( i )).getKey().equals( key ) )
         {
            // Field has no setters, so a new one takes the slot and the field keeps its position.
            fields.set( i, new Field( key, value ) );
            return;
         }
      }
      
      fields.add( new Field( key, value ) );
   }
}
