/*
 * Holds a phone number together with two flags saying whether SMS and call are allowed.
 */
package app.verify.phone

class PhoneNumberState(val phoneNumber: String,
                       val smsAllowed: Boolean,
                       val callAllowed: Boolean)
