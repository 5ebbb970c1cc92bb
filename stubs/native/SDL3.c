/* Empty stand-in for SDL3's native library, which libmain would link against. */
void SDL3_stand_in(void) {}
