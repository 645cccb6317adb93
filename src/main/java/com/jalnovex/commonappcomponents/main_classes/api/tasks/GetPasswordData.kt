/*
 * Holds a password and a contact, both nullable, with no behaviour of its own.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

class GetPasswordData(val password: String?, val contact: String?)
