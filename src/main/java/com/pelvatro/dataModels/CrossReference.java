/*
 * Pairs a book name with a string of references. The constructor sets both, and the public fields
 * and setters let either one change afterwards without any checks.
 */
package com.pelvatro.dataModels;

public class CrossReference {
    public String book;
    public String references;

    public CrossReference(String book, String references){
        this.book = book;
        this.references = references;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getReferences() {
        return references;
    }

    public void setReferences(String references) {
        this.references = references;
    }
}
