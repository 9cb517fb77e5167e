/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.pelvatro.quiz.models;

public class ResultScore {
}
