package com.brarilio.helpers.database.daos
