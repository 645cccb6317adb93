/*
 * Holds one permission, its rationale text and a result callback.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.permissions

class PermissionRequest(val permission: String, val explanation: String, var callback: ((Boolean) -> Unit)? = null)
