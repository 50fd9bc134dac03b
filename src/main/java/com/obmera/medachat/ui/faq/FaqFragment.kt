/*
 * Shows the FAQ screen as a vertical list with dividers, filled by a FaqAdapter. The adapter uses
 * recycler options from the view model, built against the view's lifecycle. The list is wired once
 * the view exists. On each resume, the fragment sets the title, enables up navigation and reports
 * its class name as the current screen.
 */
package com.obmera.medachat.ui.faq

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.R
import kotlinx.android.synthetic.main.fragment_faq.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class FaqFragment : BaseFragment() {
    /**
     * Extends the parent container and adds faqKodeinModule, which is where FaqViewModel is
     * resolved from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(
            faqKodeinModule
        )
    }

    private val mViewModel: FaqViewModel by instance()

    override val layoutId: Int = R.layout.fragment_faq

    private fun binds(){
        // viewLifecycleOwner exists only after the view is created, which is why binds runs from
        // onViewCreated.
        val options = mViewModel.getFaqOptions(viewLifecycleOwner)
        // context!! throws if the fragment is detached; here it runs after onViewCreated, while
        // the fragment is attached.
        val faqAdapter = FaqAdapter(context!!, options)
        val layoutManager = LinearLayoutManager(context)
        faqs.layoutManager = layoutManager
        faqs.adapter = faqAdapter
        faqs.addItemDecoration(
            DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
    }


    override fun onResume() {
        super.onResume()
        setTitle(R.string.faqFragmentTitle)
        setHomeAsUp()

        // This resolves to "FaqFragment".
        val flash = FaqFragment::class.java.simpleName
        setCurrentScreen(flash)
    }

    companion object{
        fun instance(): FaqFragment {
            return FaqFragment()
        }
    }
}
