/*
 * Supplies Kotlin's Random API backed by the calling thread's ThreadLocalRandom.
 */
package app.random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomSource extends AbstractPlatformRandom {

   @Override
   public Random getImpl() {
      // Fetched on each call rather than stored, so each thread uses its own generator.
      ThreadLocalRandom random = ThreadLocalRandom.current();
      Intrinsics.checkNotNullExpressionValue(random, "current(...)");
      return random;
   }

}
