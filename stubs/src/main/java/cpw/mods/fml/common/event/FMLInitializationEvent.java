// Substituto do evento FMLInitializationEvent do FML.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {}
