/*
 * Declares an empty class with no fields, constructor parameters or members.
 */
package com.obmera.medachat.http.service.bean

class CorrectAnswers
