package ru.ixrobex.alexangan.zvonilka

import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import server.api.AccountApiServer
import server.chat.ChatServer
import java.io.File

/**
 * The account API and chat replacements of stubs/server on the ports that res/values/settings.xml gives the app
 * (server_domain localhost:8443, chat_socket_url ws://localhost:8790, or what system properties of those names
 * give), so the app runs against them with its own settings. A test starts them fresh from the seed and stops them after.
 */
class LocalServers {
    // A run that overrides the settings (-Dserver_domain=localhost:9443 -Dchat_socket_url=ws://localhost:9790/?token=%s)
    // gets the replacements on those ports (the chat's HTTP routes on the next one).
    private fun port(setting: String, default: String) = System.getProperty(setting, default).substringAfter("//").substringAfter(':').takeWhile { it.isDigit() }.toInt()
    val api = AccountApiServer().start(port("server_domain", "localhost:8443"))
    val chat = ChatServer(port("chat_socket_url", "ws://localhost:8790/"), port("chat_socket_url", "ws://localhost:8790/") + 1).start()
        .apply { addUsersFrom(File("stubs/server/api/seed.json")) }

    fun stop() {
        ChatManager.disconnect()
        chat.stop()
        api.stop()
    }
}
