/*
 * Empty marker interface for view models; it declares no members.
 */
package com.obmera.medabase.base.viewmodel

interface IViewModel
