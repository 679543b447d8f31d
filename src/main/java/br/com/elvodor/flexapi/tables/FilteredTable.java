/*
 * Mirrors a source table and holds only the source records that pass this table's filter, keeping
 * that subset current by listening to the source's add, delete and update events. Setting a filter
 * rebuilds the subset from scratch. Setting a source only registers the listener, so existing
 * records appear after setFilter or as later events arrive. Each change notifies this table's own
 * listeners.
 */
package br.com.elvodor.flexapi.tables;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.util.Protocol;

import java.util.Iterator;
import java.util.logging.Level;

public class FilteredTable extends Table implements CollectionListener 
{
   private Table sourceTable = null;
   
   /** Atualiza os registros na tabela filtrada utilizando dados da tabela fonte
    */
   private void updateTable()
   {
      clear();
      
      if( sourceTable==null )
         return;
      
      for( Iterator i = sourceTable.iterator(); i.hasNext(); )      
      {
         addRecord( (Record) i.next() );
      }
      
      notifyListeners();
   }
   
   public void setFilter( Filter filter )
   {
      super.setFilter( filter );
      // The filter must be stored before the rebuild, since addRecord tests each source record
      // through match.
      updateTable();
   }
   
   /** Define a tabela fonte no filtro
    */
   
   public void setSourceTable( Table table )
   {
      if( table!=null )
         setName( "Filtered-"+table.getName() );
      
      // Remover interesse na tabela anterior
      
      if( sourceTable!=null )
      {
         // Unregister from the old source so its events stop reaching this table.
         sourceTable.removeListener( this );
      }
      
      sourceTable = table;
      
      // Abortar se não existe tabela
      
      if( table==null )
         return;
      
      sourceTable.addListener( this );
   }
   
   public Table getTable()
   {
      return sourceTable;
   }
   
   
   public void setData( Protocol fields )
   {
      // Content comes only from the source table, so incoming data is logged and ignored.
      FlexAPI.getLogger().log( Level.SEVERE, "setData:Tabela filtrada nao pode receber dados" );
   }
   
   public void release()
   {
      // Remover interesse na tabela anterior
      
      if( sourceTable!=null )
         sourceTable.removeListener( this );
   }
   
   // CollectionListener
   
   public void added( Object owner, Object item, int index )
   {
      addRecord( (Record) item );
      notifyListeners();
   }
   
   public void deleted( Object owner, Object item, int index )
   {
      remove( (Record) item );
      notifyListeners();
   }
   
   /**
    * An edited record may now pass or fail the filter: a held record that fails is dropped, and
    * one not held is offered to addRecord, which keeps it only if it matches.
    */
   public void updated( Object owner, Object item ,int index )
   {
      Record rec = (Record) item;
      int idx = indexOf( rec );
      
      // Se o objeto existe
      
      if( idx>=0 )
      {
         // Verificar se ele está filtrado
         
         if( !match( rec ) )
         {
            remove( idx );
         }
         else
         {
            updated( rec );
         }
      }
      else
      {
         addRecord( rec );
      }
      
      notifyListeners();
   }
}
