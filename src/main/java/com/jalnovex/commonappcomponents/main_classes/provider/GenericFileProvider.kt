/*
 * Subclass of FileProvider that adds no behaviour of its own.
 */
package com.jalnovex.commonappcomponents.main_classes.provider

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
