package com.TalviMex.android.Bank;

/**
 * Holds the request tokens between calls: token is the one CallAddr sends and replaces with each
 * reply's "token" header, token2 the one BackgroundUploading keeps for its uploads. Both are null
 * until a reply has carried the header.
 */
public class TopEdge {
    public static String token, token2;
}
