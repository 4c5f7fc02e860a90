/*
 * Stand-in for Firebase's FirebaseTooManyRequestsException: the project's SMS quota is used up. The stand-in
 * has no quota, so none is ever made.
 */
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    private FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
