// Substituto da fila de escrita em disco do jogo. Aqui o mundo grava as regioes na hora, entao
// esperar a fila nao tem o que esperar.
package net.minecraft.world.storage;

public class ThreadedFileIOBase {

    public static final ThreadedFileIOBase field_75741_a = new ThreadedFileIOBase();

    public void func_75734_a() throws InterruptedException {}
}
