package br.com.elvodor.flexapi.tables;

import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

public class DefaultRecord extends Record
{
   public DefaultRecord( Table table )
   {
      super( table );
   }
   
   /**
    * Popula o registro com dados, extraídos da lista de campos
    * passados
    */
   
   public void setData( Protocol fields )
   {
      // Limpar registro antes de carregar dados
      
      clear();
      // Only PRV fields advance this index, so values land at consecutive positions whatever other
      // keys sit between them; PRV, X, PRV gives positions 0 and 1.
      int idx = 0;
      
      for( int i = 0; i < fields.getFieldCount(); i++ )
      {
         Field field = fields.get( i );
         
         // Campos (PRV) são valores
         
         if( field.getKey().equals( "PRV" ) )
         {
            add( idx, field.getValue() );
            idx++;
         }
      }
   }
}
