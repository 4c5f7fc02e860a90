/*
 * Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a malformed phone number, or a code
 * that is not the one sent.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
