/*
 * A marker interface with no members; it bounds BaseRepositoryBoth's local source type.
 */
package com.obmera.medabase.base.repository

interface ILocalDataSource
