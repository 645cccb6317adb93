package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar

/** Where a ToolbarImageHolder puts its image across its width. */
enum class ToolbarImageHolderGravity {
    start, center, end
}
