package com.TalviMex.android.Bank.backgroundservices;

/**
 * The type of Stop_service's field conn, which nothing sets or reads. No upload service is started
 * anywhere: the profile picture goes up through Upload_image.
 */
public class Upload_image_service {
}
