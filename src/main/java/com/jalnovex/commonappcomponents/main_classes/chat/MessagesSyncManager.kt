/*
 * Keeps one sync manager per source id in a static map, each holding a live query of that source's
 * messages and deciding which pages of them to request. Callers pass the list index and id of each
 * visible item; calculate finds where those ids sit in the query, cuts the query into pages of
 * PAGE_SIZE, and requests the pages under the outermost visible items. mUpdating holds the
 * boundary ids of requests in flight and mUpdated the ids returned by finished ones; a page
 * touching either set is not requested again until clearMarks empties them. updateForSources
 * rebuilds the map for a new source list, carrying over visible items and listeners.
 */
package com.jalnovex.commonappcomponents.main_classes.chat

import android.util.LongSparseArray

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.PageElementsParams
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.MessagePageRequest
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

import java.util.ArrayList
import java.util.HashSet

/**
 * The constructor is private, so instances come only from the companion methods, which also keep
 * them in sInstances.
 */
class MessagesSyncManager private constructor(private val mSourceId: Long, visibleIds: MutableList<MessagesSyncManager.VisibleIdItem>) {

   //region Variable declarations

   private val mMessages: RealmResults<Message>
   private var mVisibleIds: MutableList<VisibleIdItem> = ArrayList()
   /**
    * Boundary ids of requests still in flight; -1L stands for the pending request for the page
    * after the last one.
    */
   private val mUpdating = HashSet<Long>()
   /**
    * Ids of every message that came back in a page response.
    */
   private val mUpdated = HashSet<Long>()
   /**
    * Page number of the last request sent for the page after the last one, or -1 when none is
    * pending.
    */
   private var mLastSuggestedPage = -1
   /**
    * Handed to every page request; updateForSources copies it onto the replacement instance.
    */
   var mOnLastPageUpdateListener: MessagePageRequest.OnLastPageUpdateListener? = null
   private val mListener: OrderedRealmCollectionChangeListener<RealmResults<Message>>

   //endregion

   //region init

   init {
      mVisibleIds = visibleIds
      // The search direction in getRealIndexForVisibleIdItem assumes ids fall as the index in
      // these results rises.
      mMessages = MessagesRealm.instance.getMessages(mSourceId, true, false)
      // Changes of the messages are not handled here
      mListener = OrderedRealmCollectionChangeListener { _, _ ->
      }
      mMessages.addChangeListener(mListener)
   }

   //endregion

   fun updateVisibleIds(visibleIds: MutableList<VisibleIdItem>, compareArrays: Boolean) {
      if (compareArrays && mVisibleIds == visibleIds) {
         return
      }
      mVisibleIds = visibleIds
      // compareTo reverses mIndex order, so sorting descending leaves mIndex ascending: indexes 7,
      // 3, 12 become 3, 7, 12, making [0] the smallest index and the last element the largest.
      visibleIds.sortDescending()
      mVisibleIds = visibleIds
      calculate()
   }

   fun clearMarks() {
      mUpdated.clear()
      mUpdating.clear()
   }

   private fun calculate() {
      // With nothing visible or no stored messages, no page can be derived.
      if (mVisibleIds.isEmpty() || mMessages.isEmpty()) return

      val lastItem: VisibleIdItem = mVisibleIds.get(mVisibleIds.size - 1)
      val firstItem = mVisibleIds[0]

      // A failed search returns -1, and -1 / PAGE_SIZE is 0, so such an item falls on page 0.
      val lastVisibleRealIndex = getRealIndexForVisibleIdItem(lastItem)
      val firstVisibleRealIndex = getRealIndexForVisibleIdItem(firstItem)

      val firstPage = getPageModelForRealIndex(lastVisibleRealIndex)
      val lastPage = getPageModelForRealIndex(firstVisibleRealIndex)

      updatePage(firstPage)

      if (lastPage.mPageNumber != firstPage.mPageNumber) {
         updatePage(lastPage)
      }

      // The next page was already asked for from this same last page, e.g. firstPage 3 after
      // suggesting page 4, so it is not requested again.
      if (mLastSuggestedPage - 1 == firstPage.mPageNumber) return

      mLastSuggestedPage = -1

      // Only when the page reaches the end of the results and no such request is pending.
      if (firstPage.mIsLast && !mUpdating.contains(-1L)) {
         mLastSuggestedPage = firstPage.mPageNumber + 1
         makeRequest(mLastSuggestedPage.toLong(), -1L, -1L) // last page
      }
   }

   private fun updatePage(page: PageModel) {
      if (!mUpdating.contains(page.mTopId) &&
            !mUpdating.contains(page.mBottomId) &&
            !mUpdated.contains(page.mTopId) &&
            !mUpdated.contains(page.mBottomId)) {

         var shouldMakeRequest = true

         // Any message in the page that is in flight or already returned cancels the request for
         // the whole page.
         for (i in page.mBottomIndex..page.mTopIndex) {
            val message = mMessages[i]

            if (mUpdating.contains(message.id)) {
               shouldMakeRequest = false
               break
            }

            if (mUpdated.contains(message.id)) {
               shouldMakeRequest = false
               break
            }
         }

         if (!shouldMakeRequest) return

         makeRequest(page.mPageNumber.toLong(), page.mTopId, page.mBottomId)
      }
   }

   private fun getRealIndexForVisibleIdItem(item: MessagesSyncManager.VisibleIdItem): Int {
      // Starts at the index the caller saw and scans only when a different message now sits there.
      var realIndex = item.mIndex
      val item_id = item.mRealId
      if (realIndex < mMessages.size) {
         val realKek = mMessages[realIndex]

         if (realKek.id != item_id) {
            if (realKek.id < item_id) {
               realIndex = searchLower(realIndex, item_id)
            } else {
               realIndex = searchUpper(realIndex, item_id)
            }
         }
      } else {
         // An index past the end is scanned downward from the last message.
         realIndex = searchLower(mMessages.size - 1, item_id)
      }
      return realIndex
   }

   private fun getPageModelForRealIndex(realIndex: Int): PageModel {
      // Example: realIndex 123 gives page 2 with indexes 100..149; with 130 messages the end
      // clamps to 129, giving 30 messages and mIsLast true.
      val pageNumber = realIndex / PAGE_SIZE
      val pageStartIndex = PAGE_SIZE * pageNumber
      var pageEndIndex = pageStartIndex + PAGE_SIZE - 1
      pageEndIndex = if (pageEndIndex > mMessages.size - 1) mMessages.size - 1 else pageEndIndex
      val topId = mMessages[pageEndIndex]!!.id
      val bottomId = mMessages[pageStartIndex]!!.id
      val messagesCount = pageEndIndex - pageStartIndex + 1
      val isLast = pageEndIndex == mMessages.size - 1
      return PageModel(pageNumber, topId, bottomId, pageEndIndex, pageStartIndex, messagesCount, isLast)
   }

   /**
    * Linear scan toward index 0; returns -1 when the id is absent or startIndex is negative.
    */
   private fun searchLower(startIndex: Int, id: Long): Int {
      if (startIndex >= 0) {
         var index = startIndex
         while (true) {
            val msg = mMessages[index]
            if (msg!!.id == id) return index
            index--
            if (index < 0) {
               return -1
            }
         }
      }
      return -1
   }

   /**
    * Linear scan toward the end; returns -1 when the id is absent or startIndex is past the end.
    */
   private fun searchUpper(startIndex: Int, id: Long): Int {
      val cnt = mMessages.size

      if (startIndex < cnt) {
         var index = startIndex
         while (true) {
            val msg = mMessages[index]
            if (msg!!.id == id) return index
            index++
            if (index >= cnt) {
               return -1
            }
         }
      }
      return -1
   }

   private fun makeRequest(page: Long, firstId: Long, lastId: Long) {
      Logger.d(this.javaClass.simpleName, "making request for page $page firstId $firstId lastId $lastId")
      // Marked before sending so calculate skips these pages while the request runs.
      mUpdating.add(lastId)
      mUpdating.add(firstId)

      // After a request the stored list is empty, so the next updateVisibleIds compares against an
      // empty list.
      mVisibleIds = ArrayList()
      MessagePageRequest(mSourceId, page.toInt(), PAGE_SIZE, firstId, lastId, mOnLastPageUpdateListener).send { event ->
         if (event is PageElementsParams) {
            val messages = event.elements
            for (mes in messages) {
               mUpdated.add(mes.id)
            }
         }
         // The marks are released whatever the response was, so a page whose response carried no
         // elements can be requested again.
         mUpdating.remove(lastId)
         mUpdating.remove(firstId)
      }
   }

   /**
    * Detaches the query listener before the instance is dropped from sInstances.
    */
   private fun removeListener() {
      mMessages.removeChangeListener(mListener)
   }

   /**
    * Writes each visible id as "[id] " in list order.
    */
   private fun logVisibleIds() {
      val builder = StringBuilder()
      for (item in mVisibleIds) {
         builder.append("[")
         builder.append(item.mRealId)
         builder.append("] ")
      }
      Logger.d(TAG, "visible ids $builder")
   }

   /**
    * Top values come from the page's highest index, bottom values from its lowest.
    */
   private inner class PageModel(var mPageNumber: Int,
                                 var mTopId: Long,
                                 var mBottomId: Long,
                                 var mTopIndex: Int,
                                 var mBottomIndex: Int,
                                 var mMessagesCount: Int,
                                 var mIsLast: Boolean)

   class VisibleIdItem(var mRealId: Long, var mIndex: Int) : Comparable<Any> {
      override fun compareTo(other: Any): Int {
         // Compared with anything that is not a VisibleIdItem it reports equality.
         return if (other !is VisibleIdItem) 0 else other.mIndex - mIndex
      }

      override fun toString(): String {
         return "index = $mIndex id = $mRealId"
      }
   }

   companion object {
      private val TAG = "MessagesSyncManager"
      private val sInstances = LongSparseArray<MessagesSyncManager>()
      const val PAGE_SIZE = 50

      /**
       * Creates the instance lazily with no visible items and stores it for later calls.
       */
      fun getInstanceForSourceId(sourceId: Long): MessagesSyncManager {
         var instance = sInstances.get(sourceId)
         if (instance == null) {
            instance = MessagesSyncManager(sourceId, ArrayList())
            sInstances.put(sourceId, instance)
         }
         return instance
      }

      /**
       * Snapshots visible items and listeners, detaches and drops every instance, then creates one
       * per given source; sources left out disappear, and all request marks start empty.
       */
      fun updateForSources(sources: Array<Source>) {
         val visibleIds = android.util.LongSparseArray<kotlin.collections.MutableList<MessagesSyncManager.VisibleIdItem>>()
         val listeners = android.util.LongSparseArray<MessagePageRequest.OnLastPageUpdateListener?>()
         for (i in 0 until sInstances.size()) {
            val instance = sInstances.get(sInstances.keyAt(i))
            if (instance != null) {
               visibleIds.put(instance.mSourceId, instance.mVisibleIds)
               listeners.put(instance.mSourceId, instance.mOnLastPageUpdateListener)
               instance.removeListener()
            }
         }
         sInstances.clear()
         for (source in sources) {
            var visibleIdItemList = visibleIds.get(source.id)
            if (visibleIdItemList == null) {
               visibleIdItemList = ArrayList()
            }
            val syncManager = MessagesSyncManager(source.id, visibleIdItemList)
            syncManager.mOnLastPageUpdateListener = listeners.get(source.id)
            sInstances.put(source.id, syncManager)
         }
      }

      fun deleteInstance(sourceId: Long) {
         // Detaches the listener before removal; an unknown id does nothing.
         sInstances.get(sourceId)?.removeListener()
         sInstances.remove(sourceId)
      }

      fun clearAllMarks() {
         for (i in 0 until sInstances.size()) {
            // Empties the request marks of every instance so each page can be requested again.
            sInstances.get(sInstances.keyAt(i)).clearMarks()
         }
      }
   }
}
