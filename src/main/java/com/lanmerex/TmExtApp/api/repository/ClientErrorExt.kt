package com.lanmerex.TmExtApp.api.repository

import com.lanmerex.TmExtApp.network.reponse.ClientErrorException

/** The backend's error code (the envelope's ret). */
fun ClientErrorException.errCode(): Int = code

/** The backend's error text (the envelope's msg). */
fun ClientErrorException.errMessage(): String? = errorMessage
