package br.com.elvodor.flexapi.tables;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

import java.util.logging.Level;

public class DefaultTable extends Table
{
   /**
    * Preenche a tabela com os dados fornecidos.
    * Preserva a ordem dos registros/campos.
    */
   
   public void setData( Protocol fields )
   {
      // Limpa tabela antes de carregar dados
      
      clear();
      DefaultRecord rec;
      Field field;
      int idx = 0;
      
      for( int i = 0; i < fields.getFieldCount(); i++ )
      {
         field = fields.get( i );
         
         // Keys other than REC, FMT and DSC are ignored. A REC value must be a nested Protocol, or
         // the cast fails.
         if( field.getKey().equals( "REC" ) )
         {
            // Criar um registro da tabela se existir
            
            rec = new DefaultRecord( this );
            rec.setData( (Protocol) field.getValue() );
            
            // Inserir lista de registros para fazer o set
            // garante a criacao dos registros que ainda
            // não existem
            
            while( size() <= idx )
            {
               add( size(), new String("") );
            }
            
            try 
            {
               set( idx, rec );
               updated( rec );
            }
            catch( Exception ex )
            {
               FlexAPI.getLogger().log( Level.SEVERE, "Erro ao alterar dados da tabela.", ex );
            }
            
            // The index advances even when set fails, so a failed record leaves its placeholder
            // and later records keep their positions.
            idx++;
         }
         
         // Formato (campos) e descrição da tabela
         
         else if( field.getKey().equals( "FMT" ) )
         {
            setFields( field.getString() );
         }
         
         else if( field.getKey().equals( "DSC" ) )
         {
            setDescription( field.getString() );
         }
      }
   }
}
