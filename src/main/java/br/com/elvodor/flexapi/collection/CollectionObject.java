/*
 * A Vector that defers change notifications. The overridden mutators and updated queue Added,
 * Deleted or Updated records in notifyTo. notifyListeners later delivers these records in queue
 * order to every registered listener and empties the queue, so callers must invoke it after a
 * batch of changes.
 */
package br.com.elvodor.flexapi.collection;

import br.com.elvodor.flexapi.FlexAPI;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

public class CollectionObject extends Vector {	
	private abstract class NotifyListener {		
		protected int		index	= 0;
		protected Object	obj		= null;
		
		public NotifyListener( Object obj, int index ) {
			this.obj	= obj;
			this.index	= index;
		}
		
		abstract void notifyListener();
	}

	private class Added extends NotifyListener {
		public Added( Object obj, int index ) {
			super( obj, index );
		}
		
		public void notifyListener() {
			try {
				// Listeners are copied to an array first. A listener that throws stops this record
				// reaching the remaining listeners; the exception is logged, and later records are
				// still delivered.
				Object aux[] = collectionListener.toArray();
				
				for( int r = 0; r < aux.length; r++ ) {
					((CollectionListener)aux[r]).added( CollectionObject.this, obj, index );
				}
			}
			catch( Exception e ) {
				FlexAPI.getLogger().log( Level.SEVERE, "Erro ao notificar listener Added.", e );
			}		
		}
	}

	private class Deleted extends NotifyListener {
		public Deleted( Object obj, int index ) {
			super( obj, index );
		}
		
		public void notifyListener() {
			try {
				Object aux[] = collectionListener.toArray();
				
				for( int r = 0; r < aux.length; r++ ) {
					((CollectionListener)aux[r]).deleted( CollectionObject.this, obj, index );
				}
			}
			catch( Exception e ) {
				FlexAPI.getLogger().log( Level.SEVERE, "Erro ao notificar listener Deleted.", e );
			}		
		}
	}

	private class Updated extends NotifyListener {
		public Updated( Object obj, int index ) {
			super( obj, index );
		}
		
		public void notifyListener() {
			try {
				Object aux[] = collectionListener.toArray();
				
				for( int r = 0; r < aux.length; r++ ) {
					((CollectionListener)aux[r]).updated( CollectionObject.this, obj, index );
				}
			}
			catch( Exception e ) {
				FlexAPI.getLogger().log( Level.SEVERE, "Erro ao notificar listener Updated.", e );
			}		
		}
	}	
	
	private String		name 			= "";
	private Collection	collectionListener = null;	
	private Vector		notifyTo = null;
	
	public CollectionObject() {
		collectionListener 	= new Vector();
		notifyTo 			= new Vector();
	}
	
	public CollectionObject( String name ) {
		this.name = new String( name );
		
		collectionListener 	= new Vector();
		notifyTo 			= new Vector();
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String toString() {
		// hashCode() is Vector's content-based list hash, so this label changes whenever the
		// elements change.
		return new StringBuffer().
			append( "[" ).append( hashCode() ).append( ":" ).append( name ).append( "]=" ).append( super.toString() ).toString();
	}
	
	public void addListener( CollectionListener listener ) {
		// Removing first keeps each listener registered at most once, even if it is added twice.
		removeListener( listener );
		FlexAPI.getLogger().log( Level.FINEST, new StringBuffer().append( "Adicionando listener a: " ).append( this.toString() ).append( " Listener=" ).append( listener ).toString() );
		collectionListener.add( listener );
		FlexAPI.getLogger().log( Level.FINEST, new StringBuffer().append( "Count=" ).append( collectionListener.size() ).toString() );
		
		for( int r = 0; r < size(); r++ ) {
			// This replay is immediate rather than queued, and it runs in index order over the
			// current contents.
			listener.added( this, this.get( r ), r );
		}		
	}
		
	public void removeListener( CollectionListener listener ) {
		FlexAPI.getLogger().log( Level.FINEST, new StringBuffer().append( "Removendo listener de: " ).append( this.toString() ).append( " Listener=" ).append( listener ).toString() );				
		Iterator	i			= collectionListener.iterator();

		while( i.hasNext() ) {
			if( i.next() == listener ){
				i.remove();
			}
		}
	}

	public boolean add( Object o ) {
		boolean ret = super.add( o );
		
		notifyTo.add( new Added( o, size() - 1 ) );
		
		return ret;
	}
	
	public boolean addAll( Collection c ) {
		boolean ret = super.addAll( c );

		Iterator i = c.iterator();
		// Computed after the append: with 3 elements and 2 added, size becomes 5 and the records
		// get indices 3 and 4.
		int index = size() - c.size();
		
		while( i.hasNext() ) {
			Object o = i.next();
			notifyTo.add( new Added( o, index++ ) );
		}
		
		return ret;
	}
	
	public void clear() {
		// clear and removeAll each queue one record with a null element and index -1 for the whole
		// operation. It is queued even when nothing is removed.
		notifyTo.add( new Deleted( null, -1 ) );
		super.clear();
	}

	public Object remove( int index ) {
		// The element is read before removal; an out-of-range index throws from get before
		// anything is queued.
		notifyTo.add( new Deleted( get( index ), index ) );
		
		return super.remove( index );
	}

	public boolean remove( Object o ) {
		// indexOf is taken before removal, because the element is gone afterwards. Only the first
		// equal element is removed and queued.
		int idx = indexOf( o );
		boolean ret = super.remove( o );
		
		if( ret ) notifyTo.add( new Deleted( o, idx ) );
		
		return ret;
	}
	
	public boolean removeAll( Collection c ) {
		notifyTo.add( new Deleted( null, -1 ) );
		return super.removeAll( c );
	}
	
	public void updated( Object o ){
		// An element not in the collection still queues a record, with index -1.
		Updated up = new Updated( o, indexOf( o ) );		
		notifyTo.add( up );
	}

	public void notifyListeners() {
		Iterator i = notifyTo.iterator();
		while( i.hasNext() ) {
			NotifyListener nl = (NotifyListener)i.next();
			nl.notifyListener();
		}
		// A listener that changes this collection during delivery adds to notifyTo while it is
		// being iterated. That makes the iterator throw ConcurrentModificationException.
		notifyTo.clear();
	}
}
