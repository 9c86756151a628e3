package com.brarilio.network

import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Класс подписывается на сервис Firebase Cloud Messaging
 * */
class MessagingService : FirebaseMessagingService()
