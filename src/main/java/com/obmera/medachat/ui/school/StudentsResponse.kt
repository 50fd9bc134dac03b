package com.obmera.medachat.ui.school

/**
 * The students of a guardian phone; null when the reply carries none.
 */
data class StudentsResponse(val students: List<Student>?)
