/*
 * Tells the caller whether a configured cell shows its sender name line.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config

class IncomingOugoingConfiguratorResult(val nameVisible: Boolean)
