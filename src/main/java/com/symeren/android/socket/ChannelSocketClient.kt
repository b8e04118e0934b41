/*
 * Keeps one OkHttp WebSocket to the channel server, subscribes it to channels and turns incoming
 * frames into ticket notifications for registered callbacks. Callers add channels and listeners
 * with subscribe and call connect; onOpen replays every stored channel, and later subscribe calls
 * send at once while CONNECTED. On a server close or a failure the state becomes FAILED and
 * scheduleReconnect retries after a delay that grows with failureCount, until onOpen or disconnect
 * resets it to 1. The listener methods run on OkHttp threads, while the registered callbacks are
 * notified on the UI thread through runOnUiThread.
 */
package com.symeren.android.socket

import android.content.Context
import android.net.Uri
import android.util.SparseArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symeren.android.R
import com.symeren.android.model.channel.Channel
import com.symeren.android.model.channel.MessageType
import com.symeren.android.util.getStringPref
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import com.symeren.android.util.isEmpty
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.symeren.android.app.log.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.jetbrains.anko.runOnUiThread
import java.util.concurrent.TimeUnit

class ChannelSocketClient(private val context: Context) : WebSocketListener() {

    interface ChannelMessageCallback {
        fun onTicketNotification(channel : Channel, ticketId: Int)
    }

    interface ConnectionStateListener {
        fun onConnectionFailed()
        fun onStateChanged(connectionState: ConnectionState)
    }

    /**
     * The identifier is serialized to a string first, so it travels as an escaped JSON string
     * inside the frame, e.g.
     * {"command":"subscribe","identifier":"{\"channel\":\"NAME\",\"client_token\":\"...\"}"};
     * onMessage therefore parses the identifier a second time.
     */
    private fun buildSubscriptionMessage(channel : Channel, subscribe: Boolean) : JsonObject {
        val identifier = JsonObject()
        identifier.addProperty("channel", channel.name)
        identifier.addProperty("client_token", context.getStringPref(R.string.token_key))
        val message = JsonObject()
        message.addProperty("command", if (subscribe) "subscribe" else "unsubscribe")
        message.addProperty("identifier", identifier.toString())
        return message
    }

    /**
     * Error handler for the reconnect timer; it only logs.
     */
    private object ErrorLogger : Consumer<Throwable>{
        override fun accept(t : Throwable){
            Logger.error(t)
        }
    }

    private var webSocket : WebSocket? = null
    private var reconnectTimer :  Disposable? = null
    private var parser = JsonParser()
    /**
     * Written both from OkHttp threads and from the UI thread, hence volatile.
     */
    @Volatile
    private var connectionState = ConnectionState.DISCONNECTED

    /**
     * Keyed by channel ordinal, so each channel is stored once and subscribing again replaces its
     * entry; kept across reconnects so onOpen can resend it.
     */
    private var subscribedChannels = SparseArray<Channel>()
    /**
     * Multiplier for the reconnect delay: starts at 1, rises by one each time a reconnect timer
     * completes, and returns to 1 in onOpen and disconnect.
     */
    private var failureCount : Long = 1

    private val messageCallbacks: MutableList<ChannelMessageCallback> = ArrayList()
    private val stateCallbacks: MutableList<ConnectionStateListener> = ArrayList()

    /**
     * Sends one subscribe frame per stored channel, in key order, on the socket passed in rather
     * than the field, since it runs from onOpen.
     */
    private fun sendSubscriptions(webSocket : WebSocket){
        if (subscribedChannels.isEmpty()) return
        (0 until subscribedChannels.size())
                .map { subscribedChannels[subscribedChannels.keyAt(it)] }
                .map { buildSubscriptionMessage(it, true) }
                .forEach { webSocket.send(it.toString()) }
    }

    /**
     * Builds the socket URL from string resources and passes the stored token as the token query
     * parameter.
     */
    private fun buildRequest() : Request {
        val clienToken = context.getStringPref(R.string.token_key)
        val uri = Uri.Builder()
                .scheme(context.getString(R.string.text_socket_scheme))
                .encodedAuthority(context.getString(R.string.socket_authority))
                .appendPath(context.getString(R.string.text_socket_path_segment))
                .appendQueryParameter("token", clienToken)
                .build()

        return Request.Builder().url(uri.toString()).build()
    }

    fun connect(){
        // Both guards keep a second call from opening a parallel socket; DISCONNECTED and FAILED
        // go on to a fresh attempt.
        if (connectionState == ConnectionState.CONNECTED) return
        if(connectionState == ConnectionState.CONNECTING) return

        connectionState = ConnectionState.CONNECTING

        val request = buildRequest()

        // A read timeout of 0 means none, so OkHttp does not drop an idle socket; a new client is
        // built for every attempt.
        val okHttpClient = OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build()

        webSocket = okHttpClient.newWebSocket(request, this)
        // Lets the dispatcher threads end once the socket is done
        okHttpClient.dispatcher().executorService().shutdown()
    }

    /**
     * Acts only in FAILED, so nothing is scheduled after disconnect. The delay is 5 × failures
     * seconds: with failureCount 1 it waits 5 s, then the timer completes and raises the count to
     * 2, so the next failure waits 10 s.
     */
    fun scheduleReconnect(failures : Long) {
        if (connectionState != ConnectionState.FAILED) return

        // Cancels a pending timer so only one reconnect is queued at a time.
        if(reconnectTimer != null && !reconnectTimer!!.isDisposed) reconnectTimer?.dispose()

        reconnectTimer = Observable.timer(5 * failures, TimeUnit.SECONDS).subscribe(
                { this.connect() },
                ErrorLogger,
                { failureCount++ })
    }

    fun subscribe(channel: Channel, messageCallback: ChannelMessageCallback, stateCallback: ConnectionStateListener){
        // Listeners and channel are kept even while not connected (onOpen sends the channel); the
        // subscription is sent now only when CONNECTED.
        if(!stateCallbacks.contains(stateCallback)) stateCallbacks.add(stateCallback)

        if(!messageCallbacks.contains(messageCallback)) messageCallbacks.add(messageCallback)

        subscribedChannels.put(channel.ordinal, channel)
        if(connectionState != ConnectionState.CONNECTED) return
        webSocket?.send(buildSubscriptionMessage(channel, true).toString()) ?: Logger.debug("Socket is null")
    }

    /**
     * Sends the unsubscribe frame whenever a socket object exists, then forgets the channel and
     * both listeners.
     */
    fun unsubscribe(channel: Channel, messageCallback: ChannelMessageCallback, stateCallback: ConnectionStateListener){
        webSocket?.send(buildSubscriptionMessage(channel, false).toString()) ?: Logger.debug("Socket is null")
        subscribedChannels.remove(channel.ordinal)
        messageCallbacks.remove(messageCallback)
        stateCallbacks.remove(stateCallback)
    }

    fun disconnect(){
        if (connectionState == ConnectionState.DISCONNECTED) return

        // Resets the backoff and drops the stored channels, so a later connect has nothing to
        // resend until subscribe is called again; the listeners stay registered.
        failureCount = 1
        subscribedChannels.clear()

        // The state turns DISCONNECTED and the field is cleared, so when onClosing runs for this
        // socket it no longer matches the field and schedules no reconnect.
        connectionState = ConnectionState.DISCONNECTED
        webSocket?.close(1000, "My reason") ?: Logger.debug("Socket is null")
        webSocket = null

        // Cancels a pending reconnect so the timer cannot reopen the socket.
        if(reconnectTimer != null && !reconnectTimer!!.isDisposed) reconnectTimer?.dispose()
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        // A successful open brings the next failure's delay back to 5 s.
        failureCount = 1
        context.runOnUiThread {
            // Resubscribes on the UI thread, where subscribe records channels, before the state turns CONNECTED.
            sendSubscriptions(webSocket)
            connectionState = ConnectionState.CONNECTED
            stateCallbacks.forEach {  it.onStateChanged(connectionState) }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Answers the server's close with the normal close code to finish the handshake, whichever
        // socket it came from.
        webSocket.close(1000, null)
        // A socket already dropped by disconnect or replaced by a newer connect is ignored.
        if (webSocket !== this.webSocket) return

        // A server-side close on the live socket is treated like a failure and starts the backoff.
        connectionState = ConnectionState.FAILED
        scheduleReconnect(failureCount)

        context.runOnUiThread {
            stateCallbacks.forEach {  it.onConnectionFailed() }
        }
    }

    /**
     * Failures during the handshake and on an open socket both take this path and start the
     * backoff.
     */
    override fun onFailure(webSocket: WebSocket?, t: Throwable?, response: Response?) {
        Logger.error(t)

        connectionState = ConnectionState.FAILED
        scheduleReconnect(failureCount)

        context.runOnUiThread {
            stateCallbacks.forEach {  it.onConnectionFailed() }
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        Logger.debug("Message $text")
        // A frame whose type is "ping", in any letter case, is dropped after parsing.
        val rootElement = parser.parse(text).asJsonObject
        if (rootElement.getStringOrNull("type").equals("ping", true)) return

        // Each missing or unmatched part below drops the frame silently: no identifier, unknown
        // channel, no message object, unknown type, no notification or no ticket_id.
        val rawChanelParams = rootElement.getStringOrNull("identifier") ?: return
        // The identifier arrives as a JSON string and is parsed again into an object, mirroring
        // buildSubscriptionMessage.
        val identifier = parser.parse(rawChanelParams).asJsonObject

        val channelName = identifier.getStringOrEmpty("channel")
        // Channel and message type names are matched to enum constants ignoring case.
        val exactChannel = Channel.values().find { it.name.equals(channelName, true) } ?: return

        val message = rootElement.getJsonObject("message") ?: return

        val messageTypeStr = message.getStringOrEmpty("type")
        val exactMessageType = MessageType.values().find { it.name.equals(messageTypeStr, true) } ?: return

        val notification = message.getJsonObject("notification") ?: return
        val ticketId = notification.getInt("ticket_id") ?: return

        // Every registered message callback gets every notification, whichever channel it was
        // subscribed with.
        context.runOnUiThread { messageCallbacks.forEach { it.onTicketNotification(exactChannel, ticketId) } }
    }
}
