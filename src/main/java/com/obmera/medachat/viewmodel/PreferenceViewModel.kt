/*
 * A view model with no members of its own beyond BaseViewModel.
 */
package com.obmera.medachat.viewmodel

import com.obmera.medabase.base.viewmodel.BaseViewModel

class PreferenceViewModel() :
    BaseViewModel() {

}
