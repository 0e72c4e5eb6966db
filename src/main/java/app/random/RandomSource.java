package app.random;

import Z2.i_2;

import a3.a_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomSource extends a_2 {

   @Override
   public Random d() {
      // Each calling thread gets its own generator, so threads do not contend.
      ThreadLocalRandom random = ThreadLocalRandom.current();
      i_2.d(random, "current(...)");
      return random;
   }

}
