package com.valvirix.sactin.Startup

/** Verifies the user by an OTP to the registered mobile number, through the login's OTP steps. */
class VerifictaionActivity : LoginActivity()
