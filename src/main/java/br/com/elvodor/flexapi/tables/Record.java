package br.com.elvodor.flexapi.tables;

import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

import java.util.Vector;

/**
 * Values are stored by position, matching the index of each field name in the table's field list.
 */
public abstract class Record extends Vector
{
   protected Table table;
   
   public Record( Table table )
   {
      this.table = table;
      clear();
   }
   
   /** Retorna uma string com o valor do campo informado
    */
   
   public String get( String field )
   {
      Object obj = getObj( field );
      
      if( obj == null )
         return "";
      
      return obj.toString();
   }
   
   /** Retorna um objeto referente ao conteudo do campo informado
    */
   
   public Object getObj( String field )
   {
      // Returns null both for an unknown field and for a position not yet filled, since records
      // are filled on demand.
      int idxField = table.getField().indexOf( field );
      
      // Campo nao existe
      
      if( idxField<0 )
      {
         return null;
      }
      
      // Campo ainda nao foi inicializado.
      // Para economizar tempo o registro é preenchido com valores sob demanda (passivo)
      
      if( idxField>=size() )
      {
         return null;
      }
      
      return get( idxField );
   }
   
   /** Define o valor do campo
    */
   
   public void setValue( int field, String value )
   {
      // Pads with empty strings so the index exists, e.g. size 2 and field 4 adds positions 2, 3
      // and 4.
      while( size() <= field )
      {
         add( size(), new String("") );
      }
      
      set( field, value );
   }
   
   /** Define o valor do campo
    */
   
   public void setValue( String field, String value )
   {
      int idxField = table.getField().indexOf( field );
      
      if( idxField<0 )
      {
         // An unknown name is appended to the table's field list, adding a column for every record
         // of that table.
         table.getField().add( field );
         idxField = table.getField().indexOf( field );
      }

      setValue( idxField, value );
   }
   
   /** Define o valor dos campos.
    */
   
   public void setValues( String vals )
   {
      // String.split drops trailing empty values, so "a,b,," sets only positions 0 and 1.
      String[] fs = vals.split( "," );
      
      for( int c=0; c<fs.length; c++ )
      {
         setValue( c, fs[c] );
      }
   }
   
   public Table getTable()
   {
      return table;
   }
   
   public void setData( Protocol fields )
   {
      // Inicializar numero de campos
      
      if( this.size()<table.getField().size() )
      {
         // Padding to the last field makes the record as wide as the table before loading.
         setValue( table.getField().size()-1, "" );
      }
      
      // Carregar os campos conforme protocolo
      
      for( int i=0; i<fields.getFieldCount(); i++ )
      {
         Field field = fields.get( i );
         
         // Nao atualizar campo Packet
         
         if( field.getKey().equals( "Packet" ) )
            continue;
         
         // The Packet field holds the packet type, not a column value, so it is skipped above.
         setValue( field.getKey(), field.getString() );
      }
   }
}
