/*
 * Lets the user pick one of nine color swatches for the picture editor, working directly on the
 * activity that hosts it. Every swatch click runs the same three steps: uncheckAll
 * clears all nine checks, the tapped swatch is checked, and its color goes to the activity's
 * showInputDialog. The confirm and delete buttons both only ask the activity to hide this
 * fragment. The swatch views hold the selection state themselves; the fragment keeps none.
 */
package com.landelia.camera.fragment

import com.cytavan.lksdlk.allin.R
import com.cytavan.lksdlk.allin.activity.PiceditActivity
import com.cytavan.lksdlk.allin.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_selectcolor.*

//选择颜色
class SelectcolorFragment : BaseFragment() {
    // The hosting editor, looked up on use, so a fragment the system rebuilds reaches the new one.
    private val imageditactivity get() = requireActivity() as PiceditActivity
    override fun getLayoutId(): Int = R.layout.fragment_selectcolor

    override fun initKotlinWidget() {
        // Calls the base setup before any listeners are attached.
        super.initKotlinWidget()
        cvcolor1.setOnClickListener{
            // Clearing all nine first keeps exactly one swatch checked, so the order clear, check,
            // then open matters.
            uncheckAll()
            cvcolor1.setcheck(true)
            // The dialog opens on every tap, including a repeat tap on the swatch that is already
            // checked.
            imageditactivity.showInputDialog(cvcolor1.getcolor())
        }

        cvcolor2.setOnClickListener{
            uncheckAll()
            cvcolor2.setcheck(true)
            imageditactivity.showInputDialog(cvcolor2.getcolor())
        }
        cvcolor3.setOnClickListener{
            uncheckAll()
            cvcolor3.setcheck(true)
            imageditactivity.showInputDialog(cvcolor3.getcolor())
        }
        cvcolor4.setOnClickListener{
            uncheckAll()
            cvcolor4.setcheck(true)
            imageditactivity.showInputDialog(cvcolor4.getcolor())
        }
        cvcolor5.setOnClickListener{
            uncheckAll()
            cvcolor5.setcheck(true)
            imageditactivity.showInputDialog(cvcolor5.getcolor())
        }
        cvcolor6.setOnClickListener{
            uncheckAll()
            cvcolor6.setcheck(true)
            imageditactivity.showInputDialog(cvcolor6.getcolor())
        }
        cvcolor7.setOnClickListener{
            uncheckAll()
            cvcolor7.setcheck(true)
            imageditactivity.showInputDialog(cvcolor7.getcolor())
        }
        cvcolor8.setOnClickListener{
            uncheckAll()
            cvcolor8.setcheck(true)
            imageditactivity.showInputDialog(cvcolor8.getcolor())
        }
        cvcolor9.setOnClickListener{
            uncheckAll()
            cvcolor9.setcheck(true)
            imageditactivity.showInputDialog(cvcolor9.getcolor())
        }
        // Confirm and delete behave the same here: neither one changes the chosen color, and both
        // only hide the fragment.
        qib_sure.setOnClickListener {
            imageditactivity.hideFragment()
        }

        qib_del.setOnClickListener {
            imageditactivity.hideFragment()
        }
    }

    // The nine swatches are listed by hand, so a swatch added to the layout must be added here as
    // well, or it stays checked next to another one.
    private fun uncheckAll(){
        cvcolor1.setcheck(false)
        cvcolor2.setcheck(false)
        cvcolor3.setcheck(false)
        cvcolor4.setcheck(false)
        cvcolor5.setcheck(false)
        cvcolor6.setcheck(false)
        cvcolor7.setcheck(false)
        cvcolor8.setcheck(false)
        cvcolor9.setcheck(false)
    }
}
