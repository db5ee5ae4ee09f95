/*
 * Chooses whether MultipartFormEntity writes every part header or only two.
 */
package com.qihoo.http.multipart;

public enum  HttpMultipartMode
{
    STRICT, BROWSER_COMPATIBLE;

    private HttpMultipartMode()
    {
    }
}
