/*
 * Declares an empty class with no fields or methods.
 */
package com.dralevik.smartfactory.zxing.example;

public class CreatQRImageTestActivity {
}
