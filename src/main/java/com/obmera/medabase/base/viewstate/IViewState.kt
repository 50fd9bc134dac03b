/*
 * Empty marker interface for view states; it declares no members.
 */
package com.obmera.medabase.base.viewstate

interface IViewState
