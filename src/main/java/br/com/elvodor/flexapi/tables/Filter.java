/*
 * Keeps one regular expression per field name and accepts a record only when every stored
 * expression matches that field's whole value, so an empty filter accepts all records.
 */
package br.com.elvodor.flexapi.tables;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class Filter
{
   private Hashtable fieldsFilter = null;
   
   public Filter()
   {
      fieldsFilter = new Hashtable();
   }
   
   public void set( String field, String filter )
   {
      Pattern p = Pattern.compile( filter );
      
      fieldsFilter.put( field, p );
   }
   
   public boolean match( Record record )
   {
      for( Enumeration e = fieldsFilter.keys(); e.hasMoreElements(); )
      {
         String key = (String)e.nextElement();
         String value = record.get( key );
         Pattern p = (Pattern) fieldsFilter.get( key );
         
         // Record.get returns an empty string for a field the table lacks, so such a record passes
         // only if the pattern matches empty text.
         if( !p.matcher( value ).matches() )
            return false;
      }
      
      return true;
   }
}
