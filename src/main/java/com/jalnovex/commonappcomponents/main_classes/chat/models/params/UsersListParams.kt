package com.jalnovex.commonappcomponents.main_classes.chat.models.params

/**
 * One page of a source's members, as SourceUsersListRequest asks for it.
 */
class UsersListParams(sourceID: Long, var page: Int) : SourceIdParams(sourceID)
