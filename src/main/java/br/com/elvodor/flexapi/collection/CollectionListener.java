/*
 * Callbacks a CollectionObject makes with itself, the element and that element's index.
 */
package br.com.elvodor.flexapi.collection;

public interface CollectionListener {
	void added( Object collectionObject, Object obj, int idx );
	void deleted( Object collectionObject, Object obj, int idx );
	void updated( Object collectionObject, Object obj, int idx );
}
