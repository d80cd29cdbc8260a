package com.welnoza.eisenhorizons.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.config.Configuration;

/**
 * Configuracao dividida em tres partes:
 *  - servidor : como os tiles sao gerados e enviados
 *  - cliente  : como o terreno distante e desenhado (distancia, nevoa, detalhe)
 *  - efeitos  : efeitos visuais do terreno distante
 */
public final class HorizonConfig {

    /**
     * Null until init(). Before then load() and save() do nothing, and setLista changes only
     * memory.
     */
    private static Configuration config;

    // ---- Servidor: gerador e transferencia -------------------------------
    /** KB de tiles por jogador por tick enviados ao cliente. 48 = ~1 MB/s. */
    public static int kbPorTick = 48;
    /** Blocos por amostra. 1 = maximo detalhe; 2/4 = arquivo ~4x/~16x menor. */
    private static int resolucao = 1;
    /** Faixa vertical que o gerador le. */
    public static int yMinimo = 0;
    public static int yMaximo = 255;
    /**
     * Quantos blocos solidos seguidos contam como CHAO de uma coluna. Camadas
     * finas acima dele (copa, telhado, saliencia, ponte) viram camadas
     * flutuantes; o que esta abaixo do chao nao e lido.
     */
    public static int espessuraChao = 4;
    /** Tambem gera as camadas flutuantes da coluna (copas, telhados...). */
    public static boolean camadas = true;
    /**
     * Blocos que o terreno distante IGNORA: fica o que esta embaixo/atras.
     * Formato: "mod:nome" | "mod:" (todos do mod) | "texto" (trecho do nome, sem
     * distinguir maiusculas/minusculas); "@meta" restringe a uma variante
     * (ex.: "minecraft:wool@2").
     */
    public static String[] blocosInvisiveis = { "barrier" };
    /**
     * Blocos que nunca viram coluna: tratados como folhas (so camada flutuante)
     * e o gerador continua descendo ate achar o chao. Mesmo formato
     * de blocosInvisiveis (ex.: minecraft:wool@2).
     */
    public static String[] blocosSemColuna = new String[0];

    // ---- Cliente: desenho -------------------------------------------------
    public static boolean ativado = true;

    /** Distancia ate onde o terreno falso e desenhado (alem da render distance). */
    public static int distanciaMaxima = 3072;
    /** Onde a nevoa comeca a cobrir o terreno falso. */
    public static int nevoaInicio = 1536;
    /** Onde a nevoa termina. */
    public static int nevoaFim = 3072;
    /** Quantos blocos alem da render distance vai o detalhe maximo (transicao). */
    public static int detalhePerto = 384;
    /**
     * Milissegundos que um chunk real precisa ficar carregado antes do terreno
     * falso embaixo dele sumir. Evita o buraco enquanto o jogo monta o chunk ao andar.
     */
    public static int atrasoOcultar = 3000;
    /**
     * Nao desenha o terreno falso mais perto que isso da camera, mesmo se o chunk
     * real ainda nao carregou. Evita paredes grosseiras na cara do jogador. 0 = sem minimo.
     */
    public static int raioMinimo = 32;
    /**
     * Milissegundos depois de ENTRAR num mundo, teleportar ou trocar de dimensao em que
     * o terreno falso so aparece alem da render distance, enquanto os chunks reais
     * carregam. 0 = desliga.
     */
    public static int entradaSuave = 5000;

    // ---- Cliente: efeitos (cada um pode ser ligado/desligado, tambem pelo /horizontec) ----
    /** Escurece/clareia cada bloco um pouco (ruido), em vez de uma cor lisa. */
    public static boolean ruido = true;
    /** Intensidade da variacao de cor do ruido (0.08 = +-8%). */
    public static float ruidoForca = 0.08F;
    /** Laterais mais escuras que o topo (a face de cima e iluminada). */
    public static boolean sombreamento = true;
    /**
     * Oclusao de ambiente: escurece cantos, vales e a base dos degraus,
     * como a luz suave do jogo faz.
     */
    public static boolean oclusao = true;
    /**
     * Agua translucida: o terreno abaixo do mar/lago aparece (rasa = mais clara).
     * Desligado = agua opaca escurecida pela profundidade.
     */
    public static boolean aguaTransparente = true;
    /** Desenha as camadas flutuantes (copas, telhados, saliencias) nos tiles perto. */
    public static boolean desenharCamadas = true;
    /**
     * Usa a luz do jogo (dia/noite, tochas, cavernas e sombra das copas) no
     * terreno distante.
     */
    public static boolean diaNoite = true;
    /** Comportamento com shaderpack do OptiFine. */
    public static String modoShader = "auto"; // auto/integrado/off/forcar

    public static float qualidade = 2.0F;
    /** Malha: quantos blocos visuais geramos por frame (mais = carrega mais rapido). */
    public static int nosPorFrame = 12;
    /** Empurra a nevoa do Minecraft ate a distanciaMaxima para misturar chunks reais e terreno falso. */
    public static boolean ajustarNevoaVanilla = true;
    public static boolean estiloBlocos = true;

    private HorizonConfig() {}

    public static void init(File file) {
        config = new Configuration(file);
        load();
    }

    /** Normaliza a lista: sem vazios, tudo minusculo (a comparacao tambem e minuscula). */
    private static String[] clean(String[] in) {
        List<String> out = new ArrayList<String>();
        for (String s : in) {
            // Null and blank entries are dropped. Entries are trimmed and lowercased because
            // match() lowercases only the block names, not the entries.
            if (s != null && s.trim().length() > 0) out.add(s.trim().toLowerCase());
        }
        return out.toArray(new String[0]);
    }

    /**
     * Bloco bate na lista? Todas as entradas sao em minusculas: "mod:nome" exato,
     * "mod:" = mod inteiro, "texto" = trecho que aparece no registry name ou na
     * traducao interna (ex.: "barrier"). "@meta" opcional restringe a variante
     * (meta -1 = nao sabe, casa qualquer entrada). Devolve a entrada que bateu ou null.
     */
    public static String match(String[] list, String registryName, String unlocalized, int meta) {
        // Null names become empty strings, so a null registry name fails both the "mod:" form and
        // the exact form.
        String r = registryName == null ? "" : registryName.toLowerCase();
        String u = unlocalized == null ? "" : unlocalized.toLowerCase();
        for (String s : list) {
            String name = s;
            int a = s.lastIndexOf('@');
            // An '@' at index 0 is not a meta suffix; the whole entry is used as the name.
            if (a > 0) {
                name = s.substring(0, a);
                // With meta below 0 the suffix is stripped without parsing, so the entry matches
                // any variant, even when the suffix is not a number.
                if (meta >= 0) {
                    try {
                        // A different number skips this entry. List order decides which matching
                        // entry is returned.
                        if (Integer.parseInt(s.substring(a + 1).trim()) != meta) continue;
                    } catch (NumberFormatException e) {
                        name = s; // '@' faz parte do nome
                    }
                }
            }
            // There are three forms. A trailing ':' is a prefix test on the registry name
            // ("minecraft:" hits "minecraft:stone"). Any other ':' needs the exact registry name.
            // No ':' is a substring test on either name ("barrier" hits "minecraft:barrier").
            boolean hit = name.endsWith(":")
                    ? r.startsWith(name) : (name.indexOf(':') >= 0
                    ? r.equals(name) : (r.contains(name) || u.contains(name)));
            if (hit) return s;
        }
        return null;
    }

    /**
     * Troca uma das listas (semColuna = blocosSemColuna, senao blocosInvisiveis)
     * em MEMORIA e salva no cfg, para a mudanca valer na hora.
     */
    public static synchronized void setLista(boolean semColuna, String[] list) {
        // The lists are stored as given, without clean(), so callers must pass trimmed lowercase
        // entries for match() to hit. The arrays are replaced, not changed in place.
        if (semColuna) blocosSemColuna = list; else blocosInvisiveis = list;
        if (config != null) {
            // Written under the servidor category with the same keys that load() reads.
            config.get("servidor", semColuna ? "blocosSemColuna" : "blocosInvisiveis",
                    new String[0]).set(list);
            config.save();
        }
    }

    /** Bloco esta na lista de invisiveis? */
    public static boolean invisivel(String registryName, String unlocalized, int meta) {
        return match(blocosInvisiveis, registryName, unlocalized, meta) != null;
    }

    /** Bloco esta na lista SemColuna (folha forcada)? */
    public static boolean semColuna(String registryName, String unlocalized, int meta) {
        return match(blocosSemColuna, registryName, unlocalized, meta) != null;
    }

    /** Resolucao efetiva: arredonda para 1, 2 ou 4. */
    public static int resolucao() {
        // Rounds down to a supported step: 3 becomes 2, and 0 or a negative value becomes 1.
        // TileData accepts only 1, 2 or 4.
        if (resolucao >= 4) return 4;
        if (resolucao >= 2) return 2;
        return 1;
    }

    public static void load() {
        if (config == null) return;
        // Re-reads the file, so values changed only in memory are replaced by the file's values.
        config.load();

        config.setCategoryComment("servidor", "Geracao e envio dos tiles de terreno para os jogadores.");
        kbPorTick = config.get("servidor", "kbPorTick", 48,
                "Quantos KB de tiles enviar por jogador a cada tick (20 ticks = 1s). 48 = ~1 MB/s.", 4, 1024).getInt();
        resolucao = config.get("servidor", "resolucao", 1,
                "Blocos por amostra do terreno distante: 1 = cada bloco (padrao, maximo detalhe), 2 = ~4x menor, 4 = leve. Mudar exige rodar /horizonte gerar (ou area) de novo.", 1, 4).getInt();
        // From here on most defaults take the current field value, so a missing key is created
        // with whatever is in memory.
        yMinimo = config.get("servidor", "yMinimo", yMinimo,
                "Altura mais baixa que o gerador le. Abaixo disso nada e calculado.", 0, 255).getInt();
        yMaximo = config.get("servidor", "yMaximo", yMaximo,
                "Altura mais alta que o gerador le. Blocos acima sao ignorados.", 0, 255).getInt();
        espessuraChao = config.get("servidor", "espessuraChao", espessuraChao,
                "Quantos blocos solidos seguidos contam como chao. Camadas mais finas acima dele (copas, telhados, saliencias, pontes) viram camadas flutuantes; abaixo do chao nada e lido.", 1, 32).getInt();
        camadas = config.get("servidor", "camadas", camadas,
                "Gera colunas com varias camadas (copa + tronco, telhados, saliencias). false = so a superficie, como antes. Mudar exige gerar de novo.").getBoolean();
        String[] inv = config.get("servidor", "blocosInvisiveis", new String[] { "barrier" },
                "Blocos que o terreno distante ignora (fica o que esta embaixo/atras). Basta o nome conter um destes (sem diferenciar maiusculas): mod:nome = exatamente esse bloco, mod: = todos do mod, outro texto = trecho do nome. @meta opcional limita a uma variante. Use /horizonte invisivel mao (bloco na mao) ou /horizonte blocos <texto>. Mudar exige /horizonte gerar ... forcar.").getStringList();
        // Both lists go through clean() before use, which is what match() relies on.
        blocosInvisiveis = clean(inv);
        blocosSemColuna = clean(config.get("servidor", "blocosSemColuna", new String[0],
                "Blocos que nunca viram coluna (chao): sao tratados como folhas, ficam so como camada flutuante e o gerador continua descendo ate o chao de verdade. Ex.: copa gigante de la magenta -> minecraft:wool@2. Mesmo formato de blocosInvisiveis; mais facil: /horizonte semcoluna mao. Mudar exige /horizonte gerar ... forcar.").getStringList());

        config.setCategoryComment("cliente", "Como o terreno distante e desenhado. So vale na maquina do jogador.");
        ativado = config.get("cliente", "ativado", true, "Liga/desliga o terreno distante.").getBoolean();
        distanciaMaxima = config.get("cliente", "distanciaMaxima", 3072,
                "Ate quantos blocos de distancia o terreno falso e desenhado (a nevoa termina aqui).", 256, 16384).getInt();
        nevoaInicio = config.get("cliente", "nevoaInicio", nevoaInicio,
                "Distancia (blocos) onde a nevoa comeca. Antes disso tudo fica nitido.", 0, 16384).getInt();
        nevoaFim = config.get("cliente", "nevoaFim", nevoaFim,
                "Distancia (blocos) onde a nevoa fica total. Deixe <= distanciaMaxima para o terreno sumir na nevoa, e nao cortado.", 16, 16384).getInt();
        detalhePerto = config.get("cliente", "detalhePerto", detalhePerto,
                "Quantos blocos alem da render distance o terreno distante usa o detalhe maximo. Maior = transicao mais suave com os chunks reais ao andar.", 0, 4096).getInt();
        atrasoOcultar = config.get("cliente", "atrasoOcultar", atrasoOcultar,
                "Milissegundos que um chunk real precisa estar carregado antes do terreno distante embaixo dele sumir. Evita o buraco enquanto o jogo ainda monta o chunk ao andar.", 0, 30000).getInt();
        raioMinimo = config.get("cliente", "raioMinimo", raioMinimo,
                "O terreno distante nunca e desenhado mais perto que isso da camera (blocos), mesmo com o chunk real ainda carregando. Evita paredes grosseiras na cara do jogador. 0 = desliga.", 0, 512).getInt();
        entradaSuave = config.get("cliente", "entradaSuave", entradaSuave,
                "Milissegundos depois de entrar, teleportar ou trocar de dimensao em que o terreno distante so aparece alem da render distance (enquanto os chunks reais chegam). 0 = desliga.", 0, 60000).getInt();

        config.setCategoryComment("efeitos", "Efeitos visuais do terreno distante. Cada um pode ser ligado/desligado (tambem com /horizontec efeito) para comparar visual e FPS.");
        ruido = config.get("efeitos", "ruido", ruido,
                "Pequena variacao de cor por bloco, imitando a textura (tira o aspecto chapado).").getBoolean();
        ruidoForca = (float) config.get("efeitos", "ruidoForca", ruidoForca,
                "Intensidade do ruido de cor (0.08 = +-8% de brilho).", 0.0, 0.5).getDouble();
        sombreamento = config.get("efeitos", "sombreamento", sombreamento,
                "Laterais mais escuras que o topo, como no jogo (no estilo suave: luz pela inclinacao).").getBoolean();
        oclusao = config.get("efeitos", "oclusao", oclusao,
                "Oclusao de ambiente: escurece cantos, vales e a base dos degraus, como a luz suave do jogo.").getBoolean();
        aguaTransparente = config.get("efeitos", "aguaTransparente", aguaTransparente,
                "Agua translucida com o fundo aparecendo (rasa = mais clara). Desligado = agua opaca escurecida pela profundidade.").getBoolean();
        // This key is camadas in the efeitos category, separate from the servidor camadas read
        // above. This one controls drawing; the other controls generation.
        desenharCamadas = config.get("efeitos", "camadas", desenharCamadas,
                "Desenha as camadas flutuantes (copas, telhados...) nos blocos perto. Exige tiles gerados na 1.3.0+.").getBoolean();
        diaNoite = config.get("efeitos", "diaNoite", diaNoite,
                "Usa a luz do jogo (dia/noite, tochas, cavernas e sombra das copas) no terreno distante.").getBoolean();
        // getString() returns the file's text; nothing here checks it against the listed values.
        modoShader = config.get("efeitos", "modoShader", modoShader,
                "Com shaderpack do OptiFine. auto = pack adaptado (com EisenHorizons no nome) ilumina o terreno distante como terreno real; outro pack = desenha por cima da imagem final do shader. integrado = sempre o modo adaptado; off = nunca; forcar = sempre por cima (teste).",
                new String[] { "auto", "integrado", "off", "forcar" }).getString();
        // qualidade, estiloBlocos, nosPorFrame and ajustarNevoaVanilla are read from the cliente
        // category even though they sit among the effects.
        qualidade = (float) config.get("cliente", "qualidade", 2.0,
                "Nivel de detalhe. 1 = leve, 2 = dobro, 4 = quadruplo (mais pesado para a placa de video).", 0.25, 8.0).getDouble();
        estiloBlocos = config.get("cliente", "estiloBlocos", true,
                "true = terreno em blocos (colunas com laterais, parecido com o jogo); false = malha lisa.").getBoolean();
        nosPorFrame = config.get("cliente", "nosPorFrame", 12,
                "Quantos blocos de malha montar por frame. Mais alto = carrega mais rapido, pode engasgar.", 1, 128).getInt();
        ajustarNevoaVanilla = config.get("cliente", "ajustarNevoaVanilla", true,
                "Usa a nevoa do Minecraft, mas empurrada ate a distanciaMaxima, para os chunks reais e o terreno falso se misturarem.").getBoolean();

        // Saves only when a get() added a missing key or comment, so the file gains new options
        // with their defaults.
        if (config.hasChanged()) config.save();
    }

    /** Salva de volta as configuracoes de cliente e efeitos. */
    public static void save() {
        // Writes only cliente and efeitos values; server options are not written here.
        if (config == null) return;
        config.get("cliente", "ativado", true).set(ativado);
        config.get("cliente", "distanciaMaxima", 3072).set(distanciaMaxima);
        config.get("cliente", "qualidade", 2.0).set(qualidade);
        config.get("cliente", "estiloBlocos", true).set(estiloBlocos);
        config.get("cliente", "nevoaInicio", nevoaInicio).set(nevoaInicio);
        config.get("cliente", "nevoaFim", nevoaFim).set(nevoaFim);
        config.get("cliente", "detalhePerto", detalhePerto).set(detalhePerto);
        config.get("cliente", "atrasoOcultar", atrasoOcultar).set(atrasoOcultar);
        config.get("cliente", "raioMinimo", raioMinimo).set(raioMinimo);
        config.get("cliente", "entradaSuave", entradaSuave).set(entradaSuave);
        config.get("efeitos", "ruido", ruido).set(ruido);
        // ruidoForca is a float stored through a double property; load() casts it back.
        config.get("efeitos", "ruidoForca", ruidoForca).set(ruidoForca);
        config.get("efeitos", "sombreamento", sombreamento).set(sombreamento);
        config.get("efeitos", "oclusao", oclusao).set(oclusao);
        config.get("efeitos", "aguaTransparente", aguaTransparente).set(aguaTransparente);
        config.get("efeitos", "camadas", desenharCamadas).set(desenharCamadas);
        config.get("efeitos", "diaNoite", diaNoite).set(diaNoite);
        config.get("efeitos", "modoShader", modoShader).set(modoShader);
        config.save();
    }
}
