/*
 * Holds every server URL the app calls, most of them built from the domain given at construction.
 * Values ending in NoHost, and the endpoints built from them, keep a %s placeholder where the host
 * goes, so callers fill it with String.format; the rest are built in init with the host already
 * inserted. One shared ApiPaths is kept in the companion's instance, and it must be assigned
 * before anything reads it.
 */
package com.jalnovex.commonappcomponents.main_classes.api

/**
 * sipServer, sipPort, localSipPort and chatSocketUrl are only stored; domain is stored and also
 * seeds host and the URLs built from it.
 */
class ApiPaths(domain: String, chatSocketUrl: String, sipServer: String, sipPort: Int, localSipPort: Int) {
    val domain: String
    val chatSocketUrl: String
    val sipServer: String
    val sipPort: Int
    val host: String
    val localSipPort: Int
    val appController: String
    /**
     * Property initializers run in declaration order before the init block, so these templates
     * cannot use host; they are declared ahead of the endpoint lists that build on them.
     */
    val appControllerNoHost: String = "https://%s$APP_CONTROLLER_PART"
    val api: String
    val endpointNoHost: String = "https://%s$ENDPOINT_PART$API_PART"
    /**
     * supportManagerNoHost nests the support manager path under ENDPOINT_PART, the same prefix the
     * api endpoints use, and it keeps the %s for the host.
     */
    val supportManagerNoHost: String = "https://%s$ENDPOINT_PART$SUPPORT_MANAGER_PART"
    val supportManager: String
    /**
     * Each of these carries the single %s of endpointNoHost, so it can be used only after
     * String.format supplies the host part.
     */
    val syncContacts: String = "$endpointNoHost/getcontacts"
    val balance: String = "$endpointNoHost/balance"
    val rate: String = "$endpointNoHost/rate"
    val topup: String = "$endpointNoHost/topup"
    val auth: String = "$endpointNoHost/auth"
    val login: String = "$endpointNoHost/login"
    val getSettings: String = "$endpointNoHost/getsettings"
    val setSettings: String = "$endpointNoHost/setsettings"
    val getForwardSettings: String = "$endpointNoHost/getforwardings"
    val getForwardingApplications: String = "$endpointNoHost/getapplications"
    val addForwardRule: String = "$endpointNoHost/addforwarding"
    val editForwardingRule: String = "$endpointNoHost/editforwarding"
    val deleteForwardingRule: String = "$endpointNoHost/delforwarding"
    val getDid: String = "$endpointNoHost/getdid"
    val answer: String = "$endpointNoHost/answer"
    val getVoicemails: String = "$endpointNoHost/getvoicemails"
    val deleteVoicemail: String = "$endpointNoHost/delvoicemail"
    val getPendingSms: String = "$endpointNoHost/getsms"
    val sendSms: String = "$endpointNoHost/sendsms"
    val deleteSms: String = "$endpointNoHost/delsms"
    val getUuid: String = "$endpointNoHost/getuuid"
    val createClient: String
    val appendService: String
    val callback: String = "$endpointNoHost/callback"
    val sendPush: String = "$endpointNoHost/sendpush"
    val getPassword: String = "$endpointNoHost/getpassword"
    /**
     * These use the application controller path, which sits directly under the host and not under
     * ENDPOINT_PART.
     */
    val fetchAvailableAddons: String = "$appControllerNoHost/getAvailableDIDs"
    val fetchMyAddons: String = "$appControllerNoHost/getDIDs"
    val fetchMyEsimAddons: String = "$appControllerNoHost/getAttachedESim"
    val appendAddon: String = "$appControllerNoHost/appendAddon"
    val appendSmsAddon: String = "$appControllerNoHost/appendSMSAddon"
    val appendEsimAddon: String = "$appControllerNoHost/appendESimAddon"
    val appendPlanAddon: String = "$appControllerNoHost/appendPlanAddon"
    val topupEsim: String = "$appControllerNoHost/topUpESimAddon"
    val cancelAddon: String = "$appControllerNoHost/cancelAddon"
    val cancelServiceUpgrade: String = "$appControllerNoHost/cancelServiceUpgrade"
    val getSms: String = "$appControllerNoHost/getSMS"
    val getPlan: String = "$appControllerNoHost/getPlan"
    val getAvailableSmsPlans: String = "$appControllerNoHost/getAvailableSMS"
    val getAvailablePlans: String = "$appControllerNoHost/getAvailablePlans"
    val getAvailableAddonGroups: String = "$appControllerNoHost/getAvailableAddonGroups"
    val getAvailableAddonsByGroupID: String = "$appControllerNoHost/getAvailableAddonsByGroupID"
    val getAvailableReplenishBalances: String = "$appControllerNoHost/getAvailableReplenishBalanceEnums"
    val replenishServiceBalance: String = "$appControllerNoHost/replenishServiceBalance"
    val authenticateExtension: String = "$appControllerNoHost/authenticateExtension"
    val getLearnMoreLink: String = "$appControllerNoHost/getLearnMoreLink"
    val getAvailableAddonsAndServiceUpgrades: String = "$appControllerNoHost/getServiceAddonsAndPackageUpgrades"
    val upgradeServicePackage: String = "$appControllerNoHost/upgradeServicePackage"
    val forgotPasswordUrl: String

    // support managers
    val getDepartments: String = "$supportManagerNoHost/getdepartments"
    val getTickets: String = "$supportManagerNoHost/gettickets"
    val addTicket: String = "$supportManagerNoHost/addticket"
    val getTicket: String = "$supportManagerNoHost/getticket"
    val addTicketReply: String = "$supportManagerNoHost/addreply"
    val getTicketReplyAttachment: String = "$supportManagerNoHost/getattachment"

    // voicemail download
    val downloadVoicemail: String = "https://%s/admin/plugin/fs_manager/voicemail/?voicemail_id=%s&uuid=%s"

    init {
        host = "https://$domain"
        appController = "$host$APP_CONTROLLER_PART"
        api = "$host$ENDPOINT_PART$API_PART"
        this.domain = domain
        supportManager = "$host$ENDPOINT_PART$SUPPORT_MANAGER_PART"
        this.sipServer = sipServer
        this.sipPort = sipPort
        this.localSipPort = localSipPort
        createClient = "$appController/createClient"
        appendService = "$appController/appendService"
        forgotPasswordUrl = "$host/client/login/reset/"
        this.chatSocketUrl = chatSocketUrl
    }

    companion object {
        const val ENDPOINT_PART = "/admin/plugin/fs_endpoint"
        const val SUPPORT_MANAGER_PART = "/support_manager"
        const val APP_CONTROLLER_PART = "/plugin/fs_order/application_controller"
        const val API_PART = "/api"
        /**
         * Reading instance before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: ApiPaths
    }
}
