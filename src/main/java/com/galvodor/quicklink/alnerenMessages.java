/*
 * Holds the shared constants for message codes, USB identifiers and the transport frame layout
 * that alnerenFrame reads and writes. The frame constants describe a 16-byte header, then the
 * payload, then a 2-byte tail. The header holds signature, type, length, reference and checksum
 * fields. Two static platform flags sit beside them, one fixed and one that can be reassigned.
 */
package com.galvodor.quicklink;

class alnerenMessages
{
  /**
   * A compile-time constant, so its false value cannot change at run time.
   */
  public final static boolean EyeOnAir_Platform_Image_Enabled = false;
  /**
   * Not final, so any code in the process can reassign it, and every reader sees the one shared
   * value.
   */
  public static boolean EyeOnAir_Platform = true;

  // MESSAGE CONFIGURATOR
  public final static int NO_OP = 0;

  public final static int CANCELED = 1;
  public final static int USB_READY = 2;
  public final static int SET_DATA_HANDLER = 3;
  public final static int SET_RESULT_HANDLER = 4;
  public final static int SET_VIDEO_HANDLER = 5;
  public final static int SET_ALERT_HANDLER = 6;
  public final static int INITALIZE = 7;
  public final static int CLEANUP = 8;
  public final static int STOP = 9;
  public final static int USB_INIT_ERROR = 10;
  public final static int USB_PERMISSION_YES = 11;
  public final static int USB_PERMISSION_NO = 12;
  public final static int USB_SET_USB_CONNECTION = 13;
  public final static int USB_SET_USB_INTERFACE = 14;
  public final static int START = 15;
  public final static int USB_SEND_COMMAND = 16;
  public final static int USB_SEND_RESULT_STAT = 17;
  public final static int USB_SEND_RESULT_DATA = 18;
  public final static int USB_UNINITIALIZED = 19;

  /**
   * Codes 201 to 208 sit far above the 0 to 19 block, so values from the two groups cannot
   * coincide.
   */
  public final static int EYEONAIR_FRAME_DATA = 201;
  public final static int EYEONAIR_IMAGE_DATA = 202;
  public final static int EYEONAIR_SEND_COMMAND = 203;
  public final static int EYEONAIR_INIT_ERROR = 204;
  public final static int EYEONAIR_READY = 205;
  public final static int EYEONAIR_UNINITIALIZED = 206;
  public final static int EYEONAIR_SEND_RESULT_STAT = 207;
  public final static int EYEONAIR_SEND_RESULT_DATA = 208;

  public final static int ALNEREN_FRAME = 50;

  // TRANSPORT FRAME CONFIGURATOR
  public final static int STEP_FRAME_SIZE = 65536; // 64kb step

  public final static int MAX_EP_READ_SIZE = 16384;

  /**
   * alnerenFrame starts each frame with SIGID1 then SIGID2 and ends it with the pair reversed,
   * SIGID2 then SIGID1.
   */
  public final static byte SIGID1 = 'E';
  public final static byte SIGID2 = 'Y';

  public final static int TRANSPORT_FRAME_TAIL_SIZE = 2;
  /**
   * 16 = 2 signature bytes + TYPE_SIZE 2 + HDRLENGTH_SIZE 4 + REFERENCE_SIZE 4 + CHECKSUM_SIZE 4,
   * so the checksum ends exactly where the payload begins.
   */
  public final static int TRANSPORT_FRAME_HEADER_SIZE = 16;
  /**
   * alnerenFrame stores each multi-byte header field least significant byte first.
   */
  public final static int TRANSPORT_FRAME_HEADER_TYPE_START = 2;
  public final static int TRANSPORT_FRAME_HEADER_TYPE_SIZE = 2;
  public final static int TRANSPORT_FRAME_HEADER_HDRLENGTH_START = 4;
  public final static int TRANSPORT_FRAME_HEADER_HDRLENGTH_SIZE = 4;
  public final static int TRANSPORT_FRAME_HEADER_REFERENCE_START = 8;
  public final static int TRANSPORT_FRAME_HEADER_REFERENCE_SIZE = 4;
  /**
   * Resolves to 8 + 4 = 12. The checksum is the sum of header bytes 0 to 11, so it is at most 12 *
   * 255 = 3060, well within its 4 bytes.
   */
  public final static int TRANSPORT_FRAME_HEADER_CHECKSUM_START = TRANSPORT_FRAME_HEADER_REFERENCE_START + TRANSPORT_FRAME_HEADER_REFERENCE_SIZE;
  public final static int TRANSPORT_FRAME_HEADER_CHECKSUM_SIZE = 4;

  public final static int ALNEREN_USB_INTERNAL_CMD_START = 1;
  public final static int ALNEREN_USB_INTERNAL_CMD_STOP = 2;
  public final static int ALNEREN_USB_INTERNAL_CMD_RESET = 3;

  // IMPLEMENTAION SPECIFIC
  public final static int ALNEREN_USB_VENDORID = 0x2047;
  public final static int ALNEREN_USB_PRODUCTID = 0x0959;

  public final static int ALNEREN_USB_DEVICE_CONNECTED = 100;
  public final static int ALNEREN_USB_DEVICE_DISCONNECTED = 101;

  public final static int ALNEREN_USB_FRAME_INTERNAL = 1;
  public final static int ALNEREN_USB_FRAME_NORMAL = 2;
  public final static int ALNEREN_USB_FRAME_RESET = 3;
  public final static int ALNEREN_USB_FRAME_RESULT = 4;
}
