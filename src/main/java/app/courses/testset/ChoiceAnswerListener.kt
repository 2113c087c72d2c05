package app.courses.testset

import android.widget.CheckBox
import app.event.AnswerState
import app.event.AppBus
import obrirex.castalia.com.obrirex.customparts.ScChoiceGroup

/**
 * Turns choice changes into AnswerState events on AppBus.
 */
class ChoiceAnswerListener : ScChoiceGroup.StateListener {

    //Сонгосон - Radio эсвэл CheckBox сонголтууд өөрчлөгдвөл дуудагдана.
    override fun onRadioSelected(selectedIndex: Int) {

//Сонгосон - Тухай асуулт дээр Radio сонголт байна. 1+ гэдэг утга нь сонгогдсон индексийг илэрхийлнэ.
        //Хэрвээ сонгодоггүй бол -1 гэсэн утга нь ирнэ.

        if (selectedIndex != -1) {
            // A value of -1 posts nothing.
            AppBus.bus.post(AnswerState.ANSWERED)
        }
    }

    override fun onCheckBoxesChanged(selected: ArrayList<CheckBox>?, hasTrue: Boolean) {

//Сонгосон - Тухай асуулт дээр CheckBox сонголт байна.

        if (selected != null) {
            // Any single checked box counts as answered.
            var hasSelected = false

            for (i in selected) {
                if (i.isChecked) {
                    hasSelected = true
                    break
                }
            }

            if (hasSelected) {
                AppBus.bus.post(AnswerState.ANSWERED)
                return
            }
        }
        // Reached for a null or empty list, or when no box is checked.
        AppBus.bus.post(AnswerState.NOT_ANSWERED)
    }
}
