package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import android.widget.TextView

//в этом протоколе описываются сведения, позволяющие обработать бэкграунд
interface BaseDateCellProtocol {
    /**
     * Declared var, so the binding side can set the cell kind on each bind.
     */
    var type: Int
    var backgroundsHolder: Any? //заглушка, чтобы можно было хранить там любой уникальный обьект, ну или что-то там одно.
    val dateTextView: TextView
}
