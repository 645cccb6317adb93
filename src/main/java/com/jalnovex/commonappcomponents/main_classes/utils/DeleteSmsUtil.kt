/*
 * Deletes SMS messages on the server and in the local Realm store, then refreshes the owning
 * source's last-message preview. doDelete works either on chosen message ids or on all messages of
 * a source. deleteOneSmsSource also removes the source's draft, its first user and the source
 * itself.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import com.jalnovex.commonappcomponents.main_classes.api.tasks.DeleteSmsTask
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher

import io.realm.Realm
import io.realm.RealmResults

class DeleteSmsUtil
{
	// When ids is given, allMessages is not read. In either case sourceId must name an existing
	// source, or the final !! throws.
	fun doDelete(ids: Array<Long>? = null, allMessages: RealmResults<Message>, sourceId: Long)
	{
		val messagesList = if (ids != null) MessagesRealm.instance.getMessages(ids) else allMessages

		//get sms ids
		val smsIds = mutableListOf<Long>()
		// Ids are collected before the local delete because deleted Realm objects can no longer be
		// read.
		messagesList!!.forEach()
		{
			// Only positive smsId values are sent for server deletion; zero or negative ids are
			// skipped.
			if (it!!.smsId > 0)
			{
				smsIds.add(it.smsId)
			}
		}

		//delete sms
		val deleteSmsTask = DeleteSmsTask(
				smsIds.toTypedArray()
		)
		deleteSmsTask.execute()

		//delete from db
		if (ids != null)
		{
			MessagesRealm.instance.deleteMessagesWithIds(ids)
		}
		else
		{
			MessagesRealm.instance.deleteMessagesForSourceId(sourceId)
		}

		//update source's last message content
		val messages = MessagesRealm.instance.getMessages(sourceId)
		// The first remaining message becomes the preview, or null when the source has no messages
		// left.
		val lastMessage = if (messages.size > 0) messages[0] else null
		val source = SourcesRealm.instance.getSourceById(sourceId)
		RealmDispatcher.getRealmInstance().executeTransaction(
				{ cloned: Realm ->
					SourcesRealm.instance.updateLastMessageContent(
							source!!,
							lastMessage
					)
				})
	}

	// doDelete runs before the source is deleted, because doDelete looks the source up by id to
	// update its preview.
	fun deleteOneSmsSource(source: Source)
	{

		val id = source.id

		//first - delete draft
		SourcesDraftsManager.setDraftForSource(id, "")

		//delete user for one-sms
		val user = source.firstUser
		// A source without a first user skips the user deletion.
		if (user != null)
		{
			val userId = user.id
			UsersRealm.instance.deleteUserWith(userId)
		}

		//delete all messages for source
		doDelete(
				null,
				MessagesRealm.instance.getMessages(id),
				id
		)

		//delete the source
		SourcesRealm.instance.deleteSourceWithId(id)
	}
}
