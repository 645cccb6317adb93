/*
 * Shows each CallForwardingRule as a CallForwardingRuleCell. getView fills the cell in three
 * steps: it sets the number and the four forwarding rows, then the row dividers, then the enabled
 * state. When unconditional forwarding is on, only its row stays and the other three are hidden.
 * When it is off, the busy, offline and no-answer rows each show only if their own flag is "1".
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.CallForwardingRule
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplication
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.CallForwardingRuleCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.call_forwarding.CallForwardingOptionView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.call_forwarding.CallForwardingOptionsView

/**
 * Отображение списка заданных правил переадресации в форме [CallForwardingRuleCell]
 */
class CallForwardingRulesAdapter(private val items: List<CallForwardingRule>) : BaseAdapter() {

	/**
	 * Groups the data for one forwarding row: its label, its flag, its destination and application
	 * strings, the views shown when it is on and the views hidden when it is on.
	 */
	private class DirectionObject(
		val label: CallForwardingOptionView,
		val enabled: String,
		val destination: String,
		val application: String,
		val viewsToShow: Array<View>,
		val viewsToHide: Array<View>
	)

	override fun getCount(): Int {
		return this.items.size
	}

	override fun getItem(position: Int): Any {
		return this.items[position]
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val cell = (convertView as? CallForwardingRuleCell) ?: CallForwardingRuleCell(parent.context)
		val rule = items.get(position)

		bindRule(cell, rule)

		// This must run after bindRule, because it reads the row visibility that bindRule sets.
		manageDividersVisibility(cell.rulesView)

		// Only a status of exactly "1" marks the cell enabled; any other value, the empty string
		// included, leaves it disabled.
		cell.izEnabled = rule.status == "1"

		return cell
	}

	private fun bindRule(cell: CallForwardingRuleCell, rule: CallForwardingRule) {
		cell.phoneNumberTextView.text = if (rule.did.isEmpty()) {
			R.string.any_number.stringFromRes()
		} else {
			rule.did
		}

		// Unconditional forwarding is checked first. Its hide list holds the other three rows, so
		// when it is on, only the unconditional row stays.
		val anyRuleEnabled = manageDirectionObject(
			DirectionObject(
				cell.rulesView.unconditionalView,
				rule.unconditional,
				rule.unconditionalDestination,
				rule.unconditionalApplication,
				arrayOf<View>(
					cell.rulesView.unconditionalView
				), arrayOf<View>(
					cell.rulesView.offlineView, cell.rulesView.noAnswerView, cell.rulesView.busyView
				)
			)
		)

		// The hide lists here are empty, so these three rows do not affect each other.
		if (!anyRuleEnabled) {
			arrayOf(
				DirectionObject(
					cell.rulesView.busyView,
					rule.busy,
					rule.busyDestination,
					rule.busyApplication,
					arrayOf<View>(cell.rulesView.busyView),
					arrayOf<View>()
				),
				DirectionObject(
					cell.rulesView.offlineView,
					rule.offline,
					rule.offlineDestination,
					rule.offlineApplication,
					arrayOf<View>(cell.rulesView.offlineView),
					arrayOf<View>()
				),
				DirectionObject(
					cell.rulesView.noAnswerView,
					rule.noanswer,
					rule.noAnswerDestination,
					rule.noAnswerApplication,
					arrayOf<View>(cell.rulesView.noAnswerView),
					arrayOf<View>()
				)
			).forEach {
				manageDirectionObject(it)
			}
		}
	}

	/**
	 * Returns true only when the flag equals "1". In that case it hides viewsToHide and sets the
	 * label. It then shows viewsToShow when enabled and sets them GONE otherwise. For example, a
	 * flag of "0" sets the row GONE and leaves its label text unchanged.
	 */
	private fun manageDirectionObject(dirObj: DirectionObject): Boolean {
		var enabled = false

		if (dirObj.enabled == "1") {
			enabled = true

			dirObj.viewsToHide
				.forEach { it.visibility = View.GONE }

			// The label is the destination when the application is "number" and the destination is
			// not empty. It is the voicemail string when the application is "voicemail". Otherwise
			// it is the name from ForwardingApplication.names, or the raw application string,
			// followed by the destination. So "number" with an empty destination falls through to
			// the last case.
			if (dirObj.destination.isNotEmpty() && dirObj.application == "number") {
				dirObj.label.numberText = (dirObj.destination)
			} else if (dirObj.application == "voicemail") {
				dirObj.label.numberText = (R.string.voicemail.stringFromRes())
			} else {
				dirObj.label.numberText = (
					"${ForwardingApplication.names[dirObj.application] ?: dirObj.application} ${dirObj.destination}"
				)
			}
		}

		dirObj.viewsToShow
			.forEach {
				View.VISIBLE.let { expectedVisibility ->
					it.visibility = if (!enabled) {
						View.GONE
					} else {
						expectedVisibility
					}
				}
			}

		return enabled
	}


	/**
	 * Исключаем возможность ситуации, когда дивайдер под первым виден, а остальные - нет
	 */
	private fun manageDividersVisibility(rulesView: CallForwardingOptionsView) {

		// Rows are checked in the order no-answer, busy, offline, unconditional. The first visible
		// row shows its divider and every later row hides its own. Rows before it keep their
		// divider as it was. For example, if no-answer is GONE and busy and offline are visible,
		// only busy shows a divider.
		var foundVisible = false
		listOf(
			rulesView.noAnswerView,
			rulesView.busyView,
			rulesView.offlineView,
			rulesView.unconditionalView,
		).forEach {
			if (foundVisible) {
				it.line.visibility = View.GONE
				// Skips to the next row; it does not end the loop.
				return@forEach
			}

			if (it.visibility == View.VISIBLE) {
				it.line.visibility = View.VISIBLE
				foundVisible = true
			}
		}
	}
}
