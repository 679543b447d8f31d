/*
 * Base for record collections: it keeps the records, the ordered field names that records use to
 * turn a name into a position, a description, and an optional filter that gates addRecord.
 * Subclasses supply setData to load all of this from a protocol message.
 */
package br.com.elvodor.flexapi.tables;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.collection.CollectionObject;
import br.com.elvodor.util.Protocol;

import java.util.Iterator;
import java.util.logging.Level;

public abstract class Table extends CollectionObject
{
   private String description = "";
   protected CollectionObject field = null;
   protected Filter filter = null;
   
   public Table()
   {
      field = new CollectionObject( "Fields" );
   }
   
   public void setFilter( Filter filter )
   {
      this.filter = filter;
   }
   
   public Filter getFilter()
   {
      return this.filter;
   }
   
   public void clear()
   {
      // Field names are cleared together with the records, because record positions depend on
      // them.
      super.clear();
      field.clear();
   }
   
   /**
    * Returns the first record whose field text equals value, or null; a missing field reads as an
    * empty string, so searching for "" matches records without it.
    */
   public Record findRecord( String field, String value )
   {
      for( Iterator i = iterator(); i.hasNext(); )
      {
         Record rec = (Record) i.next();
         
         if( rec.get(field).equals( value ) )
            return rec;
      }
      
      return null;
   }
   
   public void setFields( String fields )
   {
      // Names are appended after any existing ones, so a table that already has fields must be
      // cleared first to redefine its layout.
      String[] fs = fields.split( "," );
      
      for( int c=0; c<fs.length; c++ )
      {
         field.add( fs[c] );
      }
   }
   
   public CollectionObject getField()
   {
      return field;
   }
   
   public void setDescription( String description )
   {
      this.description = description;
   }
   
   public String getDescription()
   {
      return description;
   }
   
   public boolean match( Record record )
   {
      // With no filter set, every record matches.
      if( filter!=null )
         return filter.match( record );
      
      return true;
   }
   
   public boolean addRecord( Record record )
   {
      if( !match( record ) )
      {
         // A rejected record is only logged at FINEST, and false tells the caller it was not
         // added.
         FlexAPI.getLogger().log( Level.FINEST, "Nao adicionou registro na tabela:"+record.toString()+" Name:"+this.getName() );
         return false;
      }
      
      add( record );
      return true;
   }
   
   // Metodos abstratos;
   
   public abstract void setData( Protocol fields );
   
   public void release()
   {
   }
}
