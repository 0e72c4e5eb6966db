/*
 * Derives a six-byte code from the device's Android ID, checks entered codes against it, and holds
 * purchase flags together with attempt and credit counters. The constructor folds the ID into
 * idBytes, renders them as idHex, and computes keyedBytes from idBytes and the static salt;
 * matchDeviceId compares entered hex against keyedBytes. The access getters return 32768 when a
 * purchase or admin applies and a small fixed limit otherwise. countAttempt casts the application
 * context to GlobalData and saves after every counted attempt.
 */
package de.dravilix.all4hue.data;

import android.app.FragmentManager;
import android.content.Context;
import android.provider.Settings;

import app.hue.ui.AppUtils;
import app.hue.ui.MessageDialogFragment;

public class LicenseManager {
   public static void showDialog(final Context context, final FragmentManager fragMgr, int what, int limit) {
      String str = "";
      // Only case 0 formats the limit into its text; a what of 7, a negative value or anything
      // above 13 leaves the message empty while the dialog still shows its title.
      switch (what) {
         case 0:
            str = context.getString(2132020151);
            str = String.format(str, Integer.valueOf(limit));
            break;
         case 1:
            str = context.getString(2132020150);
            break;
         case 2:
            str = context.getString(2132020153);
            break;
         case 3:
            str = context.getString(2132020140);
            break;
         case 4:
            str = context.getString(2132020155);
            break;
         case 5:
            str = context.getString(2132020156);
            break;
         case 6:
            str = context.getString(2132020149);
            break;
         case 8:
            str = context.getString(2132020139);
            break;
         case 9:
            str = context.getString(2132020142);
            break;
         case 10:
            str = context.getString(2132020148);
            break;
         case 11:
            str = context.getString(2132020141);
            break;
         case 12:
            str = context.getString(2132020152);
            break;
         case 13:
            str = context.getString(2132020143);
      }

      MessageDialogFragment f = MessageDialogFragment.createSimple(context, context.getString(2132020154), str);
      f.setNegativeButton(2132017771, null);
      f.showDialog(fragMgr);
   }

   public LicenseManager(Context context) {
      // Upper-casing makes the same ID always fold to the same bytes, whatever letter case the
      // platform reports.
      this.deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id").toUpperCase();
      int pos = 0;

      // fold the device id characters into six bytes
      for(int i = 0; i < this.deviceId.length(); ++i) {
         char c = this.deviceId.charAt(i);
         // Character i is added to byte i mod 6, with byte wrap-around. For a 16-character ID,
         // byte 0 gets characters 0, 6 and 12, byte 3 gets 3, 9 and 15, and bytes 4 and 5 get only
         // two characters each.
         this.idBytes[pos] = (byte)(this.idBytes[pos] + c);
         ++pos;
         if (pos == this.idBytes.length) {
            pos = 0;
         }
      }

      this.idHex = "";

      int x;
      for(int i = 0; i < this.idBytes.length; ++i) {
         // Bytes are signed, so adding 256 shows them as 0 to 255. toHexString adds no leading
         // zero, so a byte of 5 appends "5" and idHex can be shorter than 12 characters.
         x = this.idBytes[i];
         if (x < 0) {
            x += 256;
         }

         String s = Integer.toHexString(x);
         this.idHex = this.idHex + s.toUpperCase();
      }

      // expected unlock code: inverted id bytes plus the salt
      String keyHex = "";
      for(int i = 0; i < this.keyedBytes.length; ++i) {
         // Each keyed byte is the complement of the id byte, masked to 0 to 255, plus the salt
         // byte, then cut back to a byte; an id byte of 0x10 complements to 0xEF before the salt
         // is added.
         x = (byte)((~this.idBytes[i] & 255) + keyBytes[i]);
         this.keyedBytes[i] = (byte)x;
         if (x < 0) {
            x += 256;
         }

         keyHex = keyHex + Integer.toHexString(x).toUpperCase();
      }

   }

   public boolean isPremium() {
      return this.premium;
   }

   public boolean isDemoOrAdmin() {
      return this.demo | this.admin;
   }

   public boolean isDemo() {
      return this.demo;
   }

   public boolean isBeta() {
      return this.beta;
   }

   public boolean isAdmin() {
      return this.admin;
   }

   public int getMaxAttempts() {
      // The limit getters below share one shape: 32768 when the named flag or admin is set,
      // otherwise a small fixed number.
      return !this.premium && !this.admin ? 2 : 32768;
   }

   public long getTimeLimit() {
      // Returns 480000 ms (eight minutes) unless unlimited or admin is set, in which case it
      // returns 0.
      return !this.unlimited && !this.admin ? 480000L : 0L;
   }

   public int getExtraAccess() {
      return !this.extraAccess && !this.admin ? 1 : 32768;
   }

   public int getLiteAccess() {
      return !this.lite && !this.admin ? 2 : 32768;
   }

   public int getAdvancedAccess() {
      return !this.premium && !this.admin ? 4 : 32768;
   }

   public int getBasicAccess() {
      return !this.lite && !this.admin ? 1 : 32768;
   }

   public int getTrialAccess() {
      return !this.premium && !this.admin ? 1 : 32768;
   }

   public int getCredits() {
      return this.credits;
   }

   public int getMaxUses() {
      return this.maxUses;
   }

   public void countAttempt(Context context) {
      // Counts only below 70 attempts and while isLocked is false, then saves at once. A toast
      // shows what remains when it is a multiple of ten or five or fewer: 60 attempts leave 10
      // (toast), 63 leave 7 (none), 65 leave 5 (toast).
      if (this.attempts < 70 && !this.isLocked()) {
         ++this.attempts;
         GlobalData data = (GlobalData)context.getApplicationContext();
         data.saveAll();
         int remaining = 70 - this.attempts;
         if (remaining % 10 == 0 || remaining <= 5) {
            AppUtils.showLongToast(context, String.format(context.getString(2132020201), remaining));
         }
      }

   }

   public boolean hasCredits() {
      // Without premium or admin, true only while credits stay above zero; credits start at 6.
      return !this.premium && !this.admin ? this.credits > 0 : true;
   }

   public void setAttempts(int value) {
      this.attempts = value;
   }

   public void setFreeMode(boolean value) {
      this.freeMode = value;
   }

   public void setExpired(boolean value) {
      this.expired = value;
   }

   public void setPartial(boolean value) {
      this.partial = value;
   }

   public void setUnlimited(boolean value) {
      this.unlimited = value;
   }

   public void setExtraAccess(boolean value) {
      this.extraAccess = value;
   }

   public void setTrial(boolean value) {
      this.trial = value;
   }

   public void setTrialPlus(boolean value) {
      this.trialPlus = value;
   }

   public void setBasicAccess(boolean value) {
      this.basicAccess = value;
   }

   public void setSupport(boolean value) {
      this.support = value;
   }

   public boolean checkAttempts(Context context) {
      // Returns true when isLocked holds or fewer than 70 attempts were made; at 70 or more it
      // shows a toast and returns false.
      if (this.isLocked()) {
         return true;
      } else if (this.attempts >= 70) {
         AppUtils.showLongToast(context, context.getString(2132020202));
         return false;
      } else {
         return true;
      }
   }

   public void setAdvanced(boolean value) {
      this.advanced = value;
   }

   // 0: no match, 1: code matches, 2: code with "bridges" suffix matches
   public int matchDeviceId(String idString) {
      byte[] xorBytes = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
      boolean bridgesFlag = false;
      String devUpper = idString.toUpperCase();
      // Accepts 12 characters, or 19 characters whose last seven spell "bridges" in any letter
      // case; every other input returns 0.
      if (devUpper.length() != 12) {
         if (devUpper.length() == 19) {
            String suffix = devUpper.substring(12).toLowerCase();
            if ("bridges".equalsIgnoreCase(suffix)) {
               bridgesFlag = true;
            }

            devUpper = devUpper.substring(0, 12);
         }

         if (!bridgesFlag) {
            return 0;
         }
      }

      for(int i = 0; i < 6; ++i) {
         int idx = i * 2;
         String b = devUpper.substring(idx, idx + 2);
         // A non-hex pair makes parseInt throw to the caller. The byte cast keeps the low eight
         // bits, so "FF" becomes -1 and matches the signed keyedBytes.
         xorBytes[i] = (byte)Integer.parseInt(b, 16);
      }

      for(int i = 0; i < 6; ++i) {
         // All six bytes must be equal; the first mismatch returns 0.
         if (xorBytes[i] != this.keyedBytes[i]) {
            return 0;
         }
      }

      if (bridgesFlag) {
         return 2;
      } else {
         return 1;
      }
   }

   public void setLite(boolean value) {
      this.lite = value;
   }

   public void decrementCredits() {
      // Credits never go below zero.
      if (this.credits > 0) {
         --this.credits;
      }

   }

   public void setPremium(boolean value) {
      this.premium = value;
   }

   public int getAttempts() {
      return this.attempts;
   }

   public void setDemo(boolean value) {
      this.demo = value;
   }

   public boolean isLocked() {
      // True when freeMode, admin or any flag counted by hasAnyAccess is set; checkAttempts and
      // countAttempt skip attempt limits in that case.
      return this.freeMode | this.admin | this.hasAnyAccess();
   }

   public void setAdmin(boolean value) {
      this.admin = value;
   }

   public boolean isFreeMode() {
      return this.freeMode;
   }

   public void setBeta(boolean value) {
      this.beta = value;
   }

   public boolean isLicensed() {
      return this.expired | this.admin;
   }

   public void setCredits(int value) {
      this.credits = value;
   }

   public boolean isExpired() {
      return this.expired;
   }

   public void setMaxUses(int value) {
      this.maxUses = value;
   }

   public boolean isPartial() {
      return this.partial | this.admin;
   }

   public boolean isUnlimited() {
      return this.partial;
   }

   public boolean isExtraAccess() {
      return this.unlimited;
   }

   public boolean isTrial() {
      return this.extraAccess | this.admin;
   }

   public boolean isTrialPlus() {
      return this.extraAccess;
   }

   public boolean isBasicAccess() {
      return this.trial | this.admin;
   }

   public boolean isAdvanced() {
      return this.trial;
   }

   public boolean isSupport() {
      return this.trialPlus | this.admin;
   }

   public boolean isLite() {
      return this.trialPlus;
   }

   public boolean hasAnyAccess() {
      // basicAccess, trialPlus, demo, expired, partial, trial, support and beta do not count here.
      return this.premium | this.advanced | this.unlimited | this.extraAccess | this.lite | this.admin;
   }

   public boolean isBasicOrAdmin() {
      return this.basicAccess | this.admin;
   }

   public boolean isBasic() {
      return this.basicAccess;
   }

   public boolean isSupportOrAdmin() {
      return this.support | this.admin;
   }

   public boolean isSupportOnly() {
      return this.support;
   }

   public boolean isAdvancedOrAdmin() {
      return this.advanced | this.admin;
   }

   public boolean isAdvancedOnly() {
      return this.advanced;
   }

   public boolean isLiteOnly() {
      return this.lite;
   }

   public boolean isPremiumOrAdmin() {
      return this.premium | this.admin;
   }

   // salt for the unlock code (placeholder values)
   private static final byte[] keyBytes = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
   public String deviceId = "";
   public byte[] idBytes = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
   public byte[] keyedBytes = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
   public String idHex = "";
   public byte[] padBytes = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
   // purchases: premium scenes, unlimited effects, extraAccess rules, lite events, advanced wizard,
   // basicAccess bridges, trialPlus friendsofhue, demo smartwatch, expired backuprestore, support cleanup,
   // partial expert, freeMode androidtv, beta subscription; trial: extended mode
   private boolean premium = false;
   private boolean unlimited = false;
   private boolean extraAccess = false;
   private boolean lite = false;
   private boolean advanced = false;
   private boolean basicAccess = false;
   private boolean trialPlus = false;
   private boolean demo = false;
   private boolean expired = false;
   private boolean partial = false;
   private boolean trial = false;
   private boolean support = false;
   private boolean freeMode = false;
   private boolean admin = false;
   private boolean beta = false;
   /**
    * New instances start with 6 credits, 5 max uses and 0 attempts.
    */
   private int credits = 6;
   private int maxUses = 5;
   private int attempts = 0;
}
