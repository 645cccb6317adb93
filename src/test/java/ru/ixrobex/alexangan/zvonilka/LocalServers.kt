package ru.ixrobex.alexangan.zvonilka

import android.os.Looper
import androidx.core.content.FileProvider
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import server.api.AccountApiServer
import server.chat.ChatServer
import java.io.File

/**
 * The account API and chat replacements of stubs/server on the ports that res/values/settings.xml gives the app
 * (server_domain localhost:8443, chat_socket_url ws://localhost:8790), so the app runs against them with its own
 * settings. A test starts them fresh from the seed and stops them after.
 */
class LocalServers {
    val api = AccountApiServer().start(8443)
    val chat = ChatServer(8790, 8791).start().apply { addUsersFrom(File("stubs/server/api/seed.json")) }

    init {
        // Each test has its own app data directory, but androidx FileProvider keeps the paths of the first one it
        // served in a static cache; a fresh device has none.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The same for the account store: a fresh install reads its own empty preferences, not an earlier test's.
        UserStore::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    fun stop() {
        ChatManager.disconnect()
        chat.stop()
        api.stop()
    }
}

/** Runs the main looper until [condition] holds (the servers and the app's tasks answer from their own threads); fails the test after 15 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("condition still false after 15 s")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
