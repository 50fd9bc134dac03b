/*
 * Empty marker interface implemented by the injection activity and fragment base classes.
 */
package com.obmera.medabase.base.view

interface IView
