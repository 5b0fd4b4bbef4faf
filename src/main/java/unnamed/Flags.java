package unnamed;

/** Flags of an ObjectDef; no flag is defined yet. */
final class Flags {
}
